/*
 * A plain RecyclerView adapter for past address choices: setNewDataList replaces the whole list
 * and redraws, and each row shows the title with the district name followed by the address.
 */
package com.torlanex.workimpl.ui.addressselector.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R
import com.torlanex.workimpl.ui.addressselector.SearchAddressBean

/** The places picked in earlier address searches (newest first), as the search keeps them. */
class AddressSelectorHistoryAdapter : RecyclerView.Adapter<AddressSelectorHistoryAdapter.VH>() {

    /**
     * Public so HistoryItemClickListener can read the tapped row by position; changes made
     * straight to it are not announced to the RecyclerView.
     */
    val dataList: MutableList<SearchAddressBean> = mutableListOf()

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_title)
        val tvAddress: TextView = v.findViewById(R.id.tv_address)
    }

    /**
     * Copies the entries, so later changes to the caller's list do not reach the adapter; the
     * argument must not be dataList itself, since clear runs first.
     */
    fun setNewDataList(list: MutableList<SearchAddressBean>) {
        dataList.clear()
        dataList.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = dataList.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(parent.context).inflate(R.layout.work_item_address_selector_history, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = dataList[position]
        holder.tvTitle.text = item.title
        // Null parts count as empty, so a null address shows only the district name.
        holder.tvAddress.text = (item.adName ?: "") + (item.address ?: "")
    }
}
