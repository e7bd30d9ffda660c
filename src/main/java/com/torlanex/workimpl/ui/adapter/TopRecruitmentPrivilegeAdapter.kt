/*
 * Lists the packages through ListAdapter, which diffs each submitted list. The selection is kept
 * apart from the list and compared by identity, so a package counts as selected only when it is
 * the very object passed to select.
 */
package com.torlanex.workimpl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.dto.resp.StickyRecruitmentResp

/** The top recruitment packages on sale (name, original price in cents), one of them selected. */
class TopRecruitmentPrivilegeAdapter :
    ListAdapter<StickyRecruitmentResp.Privilege, TopRecruitmentPrivilegeAdapter.Holder>(object :
        DiffUtil.ItemCallback<StickyRecruitmentResp.Privilege>() {
        /**
         * Two packages are the same row when their name and hours match, even if other fields
         * changed.
         */
        override fun areItemsTheSame(oldItem: StickyRecruitmentResp.Privilege, newItem: StickyRecruitmentResp.Privilege) =
            oldItem.name == newItem.name && oldItem.hours == newItem.hours

        /**
         * Contents count as unchanged only for the same instance, so a freshly parsed list rebinds
         * every matched row.
         */
        override fun areContentsTheSame(oldItem: StickyRecruitmentResp.Privilege, newItem: StickyRecruitmentResp.Privilege) =
            oldItem === newItem
    }) {

    private var selected: StickyRecruitmentResp.Privilege? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_privilege_name)
        val price: TextView = view.findViewById(R.id.tv_privilege_price)
    }

    /** Marks [privilege] as the chosen package (none for null). */
    fun select(privilege: StickyRecruitmentResp.Privilege?) {
        // Passing the object that is already selected does nothing.
        if (selected === privilege) return
        selected = privilege
        // Every row is rebound, because both the old and the new selected row have to redraw.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.work_item_top_recruitment_privilege, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.name
        // Prices are in cents: 1990 shows as ¥19.90. No original price gives an empty text.
        holder.price.text = item.originPrice?.let { "¥" + String.format("%.2f", it / 100.0) }.orEmpty()
        holder.itemView.isSelected = item === selected
        // Packages that are not selected are dimmed to 60% opacity.
        holder.itemView.alpha = if (item === selected) 1f else 0.6f
    }
}
