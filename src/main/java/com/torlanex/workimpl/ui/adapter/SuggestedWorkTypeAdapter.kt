package com.torlanex.workimpl.ui.adapter

import android.util.TypedValue
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.getDp
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.bean.WorkTypeBean

/**
 * The suggested work types of the publish page's suggestion sheet: one row per group (its members
 * from the highest level down, joined), the row whose top entry is the selected one marked.
 */
class SuggestedWorkTypeAdapter : RecyclerView.Adapter<SuggestedWorkTypeAdapter.Holder>() {

    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    private var groups: List<List<WorkTypeBean>> = emptyList()

    /** The top entry of the selected group, null when none is selected. */
    var selected: WorkTypeBean? = null
        private set

    fun submitList(list: List<List<WorkTypeBean>>) {
        groups = list
        selected = selected?.id?.let { id -> groups.firstNotNullOfOrNull { g -> g.firstOrNull()?.takeIf { it.id == id } } }
        notifyDataSetChanged()
    }

    fun submitSelected(id: Long?) {
        selected = id?.let { groups.firstNotNullOfOrNull { g -> g.firstOrNull()?.takeIf { it.id == id } } }
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): Holder {
        val tv = TextView(parent.context).apply {
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 15F)
            setBackgroundResource(R.drawable.work_bg_option_selectable)
            setPadding(getDp(12), getDp(12), getDp(12), getDp(12))
        }
        return Holder(tv)
    }

    override fun getItemCount(): Int = groups.size

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val group = groups[position]
        holder.text.text = group.mapNotNull { it.name }.joinToString(" / ")
        holder.text.isSelected = selected != null && group.firstOrNull()?.id == selected?.id
    }
}
