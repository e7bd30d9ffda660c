package com.torlanex.workimpl.ui.findwork.adapter

import android.content.Context
import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.jz.basic.tools.DisplayUtils

/** A worker row's work types as small tags in [textColor] (names only; empty names left out). */
class WorkTypeTagAdapter(
    private val context: Context,
    workTypes: List<WorkProperty?>,
    private val textColor: Int,
) : RecyclerView.Adapter<WorkTypeTagAdapter.TagHolder>() {

    /**
     * Null entries, null names and empty names are dropped here, so positions index this list, not
     * workTypes. For example [A, null, "", B] gives two tags, A and B.
     */
    private val names: List<String> = workTypes.mapNotNull { it?.name?.takeIf { n -> n.isNotEmpty() } }

    class TagHolder(val textView: TextView) : RecyclerView.ViewHolder(textView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TagHolder {
        /**
         * 6 dp in pixels, computed per holder, is the side padding and the end margin. The
         * vertical padding is a third of it: 18 px gives 6 px top and bottom.
         */
        val padding = DisplayUtils.dp2px(context, 6f)
        val tv = TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
            setTextColor(textColor)
            setPadding(padding, padding / 3, padding, padding / 3)
            maxLines = 1
            layoutParams = ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                .apply { marginEnd = padding }
        }
        return TagHolder(tv)
    }

    override fun onBindViewHolder(holder: TagHolder, position: Int) {
        holder.textView.text = names[position]
    }

    override fun getItemCount(): Int = names.size
}
