package com.torlanex.workimpl.ui.addressselector.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import com.jz.scaffold.tintFirstTarget
import com.jz.scaffold.visible
import com.jz.workimpl.R
import com.torlanex.workimpl.ui.addressselector.SearchAddressBean

/**
 * The address search's places (AMap input tips): the name with the searched word marked, the
 * district and address, and the distance from the phone when it is known.
 */
class AddressSelectorAdapter(private val context: Context) : CommonRefreshAdapter<SearchAddressBean, AddressSelectorAdapter.VH>() {

    private var searchKey: String? = null

    class VH(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_title)
        val tvAddress: TextView = v.findViewById(R.id.tv_address)
        val tvDistance: TextView = v.findViewById(R.id.tv_distance)
    }

    /** The word searched, marked in each place's name. */
    fun setSearchKey(key: String?) {
        searchKey = key
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        VH(LayoutInflater.from(context).inflate(R.layout.work_item_address_selector, parent, false))

    override fun onBindViewHolder(holder: VH, position: Int) {
        val item = dataList[position]
        holder.tvTitle.text = (item.title ?: "").tintFirstTarget(context, searchKey?.takeIf { it.isNotEmpty() }, R.color.scaffold_primary)
        holder.tvAddress.text = (item.adName ?: "") + (item.address ?: "")
        holder.tvDistance.visible(item.distance > 0)
        holder.tvDistance.text = if (item.distance >= 1000) "%.1fkm".format(item.distance / 1000f) else "${item.distance}m"
    }
}
