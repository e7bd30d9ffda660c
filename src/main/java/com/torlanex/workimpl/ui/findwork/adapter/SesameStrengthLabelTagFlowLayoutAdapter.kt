/*
 * A plain RecyclerView adapter over its own list of label strings. replaceAllData swaps that list
 * wholesale and redraws everything. Each row is a TextView built in code with padding, text color
 * and an end margin, bound to the label at its position.
 */
package com.torlanex.workimpl.ui.findwork.adapter

import android.content.Context
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.dp
import com.jz.workimpl.R

/** The recruitment's strength labels on the work detail's label card, one tag each. */
class SesameStrengthLabelTagFlowLayoutAdapter(private val context: Context) :
    RecyclerView.Adapter<SesameStrengthLabelTagFlowLayoutAdapter.Holder>() {

    /**
     * The adapter's own copy: replaceAllData copies the caller's list into it, so later edits to
     * that list show only after it is passed in again.
     */
    private val labels = mutableListOf<String>()

    class Holder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    /** Shows [list] in place of the labels shown. */
    fun replaceAllData(list: MutableList<String>) {
        labels.clear()
        labels.addAll(list)
        // The whole set was replaced, so every row is redrawn rather than diffed item by item.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = labels.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = Holder(TextView(context).apply {
        setPadding(8.dp, 2.dp, 8.dp, 2.dp)
        setTextColor(context.getColor(R.color.scaffold_fg_dark_3))
        // Margin params let a parent that honours margins leave 8 dp after each tag.
        layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply { marginEnd = 8.dp }
    })

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.textView.text = labels[position]
    }
}
