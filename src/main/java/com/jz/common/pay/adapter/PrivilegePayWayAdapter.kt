/*
 * Shows the ways of paying in a ListAdapter list. The chosen way is kept apart from the list:
 * select stores it and rebinds every row, and each bind compares its item with it to set the row's
 * selected state and check icon. The DiffUtil callback treats rows with the same payType as the
 * same row.
 */
package com.jz.common.pay.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.R
import com.jz.common.pay.bean.PayWayBean

/** The ways of paying on a privilege purchase sheet, one of them selected (marked with [selectedIcon]). */
class PrivilegePayWayAdapter(private val selectedIcon: Int, private val unselectedIcon: Int) :
    ListAdapter<PayWayBean, PrivilegePayWayAdapter.Holder>(object : DiffUtil.ItemCallback<PayWayBean>() {
        /**
         * Rows are matched by payType, so a new list whose entry for payType 1 has a new name
         * updates that row instead of replacing it.
         */
        override fun areItemsTheSame(oldItem: PayWayBean, newItem: PayWayBean) = oldItem.payType == newItem.payType
        override fun areContentsTheSame(oldItem: PayWayBean, newItem: PayWayBean) = oldItem == newItem
    }) {

    // Compared with == when binding, so any bean equal to it (same payType, icon and name) shows
    // as selected. Replacing the list leaves it unchanged.
    private var selected: PayWayBean? = null

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.iv_pay_way_icon)
        val name: TextView = view.findViewById(R.id.tv_pay_way_name)
        val check: ImageView = view.findViewById(R.id.iv_pay_way_check)
    }

    /** Marks [payWay] as the chosen way (none for null). */
    fun select(payWay: PayWayBean?) {
        if (selected == payWay) return
        selected = payWay
        // The previously selected position is not tracked, so every row is rebound; with 3 ways
        // this rebinds rows 0 to 2.
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.common_item_privilege_pay_way, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = getItem(position)
        holder.icon.setImageResource(item.icon)
        holder.name.text = item.name
        val isSelected = item == selected
        holder.itemView.isSelected = isSelected
        holder.check.setImageResource(if (isSelected) selectedIcon else unselectedIcon)
    }
}
