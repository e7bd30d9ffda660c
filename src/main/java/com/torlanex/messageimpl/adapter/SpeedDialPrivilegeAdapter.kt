/*
 * Binds the packages handed over in ListAdapter's submitted lists, and marks the chosen one
 * through the item view's selected state. The choice is kept apart from the list, so select has to
 * redraw the rows.
 */
package com.torlanex.messageimpl.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.bean.PackageDetailsBean
import com.jz.messageimpl.R

/** The speed-dial privilege packages on the purchase sheet (name, price, calls it grants), one of them selected. */
class SpeedDialPrivilegeAdapter :
    ListAdapter<PackageDetailsBean, SpeedDialPrivilegeAdapter.Holder>(object : DiffUtil.ItemCallback<PackageDetailsBean>() {
        /**
         * Packages with the same showName count as one entry, so a changed price or call count
         * rebinds that row instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: PackageDetailsBean, newItem: PackageDetailsBean) = oldItem.showName == newItem.showName
        override fun areContentsTheSame(oldItem: PackageDetailsBean, newItem: PackageDetailsBean) = oldItem == newItem
    }) {

    private var selected: PackageDetailsBean? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.tv_privilege_name)
        val price: TextView = view.findViewById(R.id.tv_privilege_price)
        val callTimes: TextView = view.findViewById(R.id.tv_privilege_call_times)
    }

    /** Marks [privilege] as the chosen package (none for null). */
    fun select(privilege: PackageDetailsBean?) {
        // Choosing an equal package (by equals) changes nothing, so a repeated choice runs no
        // redraw.
        if (selected == privilege) return
        selected = privilege
        // All rows rebind, so the old choice loses its mark and the new one gains it.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.message_item_speed_dial_privilege, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.name.text = item.showName
        // A null total leaves the price blank, while a total of 9.9, for example, shows as ¥9.9.
        holder.price.text = item.readTotalPrice()?.let { "¥$it" }
        holder.callTimes.text = "可拨打${item.equityCallTimes}次"
        // Checked by equality, so an equal package in a newly submitted list keeps its mark.
        holder.itemView.isSelected = item == selected
    }
}
