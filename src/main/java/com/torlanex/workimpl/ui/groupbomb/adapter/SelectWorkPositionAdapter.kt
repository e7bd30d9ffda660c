/*
 * Lists the user's recruitments for choosing one. Each row inflates
 * work_item_select_work_position, and a bind fills the title and location (blank when null). It
 * shows the chosen state from the item's isSected flag twice: as the row's selected state and as a
 * selected or unselected pay-way icon. Which item carries the flag is decided outside this
 * adapter, which only reads it.
 */
package com.torlanex.workimpl.ui.groupbomb.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.bean.MyRecruitItemBean
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import com.jz.workimpl.R

/** The user's recruitments to choose from: title, place, and a mark on the chosen one (isSected). */
class SelectWorkPositionAdapter : CommonRefreshAdapter<MyRecruitItemBean, SelectWorkPositionAdapter.VH>() {

    /**
     * The three views are looked up once when the holder is made, not on every bind.
     */
    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_title)
        val tvLocation: TextView = v.findViewById(R.id.tv_location)
        val ivSelect: ImageView = v.findViewById(R.id.iv_select)
    }

    /** Shows [list] (copied) instead of the current items. */
    fun setNewDataList(list: List<MyRecruitItemBean>?) = setRefreshData(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.work_item_select_work_position, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = dataList[position]
        holder.tvTitle.text = item.pro_title ?: ""
        holder.tvLocation.text = item.location ?: ""
        holder.itemView.isSelected = item.isSected
        holder.ivSelect.setImageResource(
            if (item.isSected) R.drawable.work_ic_top_recruitment_mass_pay_way_selected_22dp
            else R.drawable.work_ic_top_recruitment_pay_way_unselected_22dp
        )
    }
}
