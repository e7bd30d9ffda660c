/*
 * Draws the suggestions as plain TextViews built in code, 44dp high and centered, with no layout
 * file. submitList replaces the whole list and redraws every row.
 */
package com.torlanex.workimpl.ui.adapter

import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.getDp
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto

/** The suggested work types of the resume-competitiveness sheet: one cell per work type, its name. */
class ResumeCompetitiveWorkTypeSuggestionAdapter : RecyclerView.Adapter<ResumeCompetitiveWorkTypeSuggestionAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    /**
     * Starts empty, so the count is 0 until submitList is called.
     */
    private var items: List<ResumeCompetitiveWorkTypeSuggestionDto> = emptyList()

    fun submitList(list: List<ResumeCompetitiveWorkTypeSuggestionDto>) {
        /**
         * The same list object is kept, not a copy of it.
         */
        items = list
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getDp(44))
            gravity = Gravity.CENTER
            // Long names stay on one line.
            maxLines = 1
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            setBackgroundResource(R.drawable.work_bg_option_selectable)
        }
        return Holder(tv)
    }

    override fun getItemCount(): Int = items.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        holder.text.text = items[position].workTypeName
    }
}
