/*
 * Keeps the address rows in its own public list and binds each row by finding its views. The page
 * changes the mode through setEditFlag, replaces the rows through addNewDataList, and drops one
 * row with an animation through removeAt.
 */
package com.torlanex.workimpl.ui.address

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.address.WorkExpectAddress.ExpectAddressItem

/**
 * The worker's expected work addresses. Edit flag 1: picking (the address in use checked); 2: editing (edit and
 * delete buttons shown); 0: neither.
 */
class WorkAddressManagerAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The list is public and mutable, and changes made to it directly are not reported to the
     * RecyclerView.
     */
    val data = ArrayList<ExpectAddressItem>()
    private var flag = 0

    val editFlag: Int get() = flag

    fun setEditFlag(editFlag: Int) {
        // Nothing is redrawn here, so rows that are already bound keep the old mode until they are
        // bound again.
        flag = editFlag
    }

    /** Shows the given list (a copy of it) in place of the rows shown so far. */
    fun addNewDataList(list: List<ExpectAddressItem>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun getItem(position: Int): ExpectAddressItem = data[position]

    /**
     * Returns null for a position outside the list instead of throwing.
     */
    fun getItemOrNull(position: Int): ExpectAddressItem? = data.getOrNull(position)

    /**
     * The position must be inside the list or removeAt throws; the rows after it move up by one.
     */
    fun removeAt(position: Int) {
        data.removeAt(position)
        notifyItemRemoved(position)
    }

    override fun getItemCount() = data.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder = object :
        RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.work_item_work_address_manager, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = data[position]
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_address).text = item.showName()
        // Only flag 2 changes the layout. Flags 0 and 1 both show the checkbox with the item's
        // select state.
        val editing = flag == 2
        view.findViewById<ImageView>(R.id.iv_check).apply {
            visibility = if (editing) View.GONE else View.VISIBLE
            // The image follows item.select whenever the checkbox is visible.
            setImageResource(if (item.select) R.drawable.work_ic_checkbox_primary_20dp else R.drawable.work_ic_checkbox_dark_5_20dp)
        }
        view.findViewById<View>(R.id.iv_edit).visibility = if (editing) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.iv_del).visibility = if (editing) View.VISIBLE else View.GONE
    }
}
