/*
 * Shows the recruiters who viewed the worker as a plain list, or one caller-supplied empty view
 * while there are no items. The empty row appears only when data is empty and an empty view is
 * set; the adapter then reports one row of type 1, built from that view. Otherwise every row is
 * type 0 and inflates the item layout. addNewDataList replaces the rows, addData appends non-empty
 * lists, and both redraw the whole list.
 */
package com.torlanex.workimpl.ui.interactive.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.worklist.InteractiveViewedMeBossBean

/**
 * 看过我 (worker): the recruiters who viewed the worker's card, with the recruitment they came
 * from and a "view" button (tv_item_view_detail) the page handles.
 */
class InteractiveViewedMeBossAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = mutableListOf<InteractiveViewedMeBossBean>()
    private var emptyView: android.view.View? = null

    /**
     * Returns null while the empty row shows, so position 0 is never read as a recruiter.
     */
    fun getItemOrNull(position: Int): InteractiveViewedMeBossBean? = if (showsEmpty()) null else data.getOrNull(position)

    fun addNewDataList(list: List<InteractiveViewedMeBossBean>?) {
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun addData(list: List<InteractiveViewedMeBossBean>?) {
        if (list.isNullOrEmpty()) return
        data.addAll(list)
        notifyDataSetChanged()
    }

    fun setEmptyView(view: android.view.View) {
        emptyView = view
        notifyDataSetChanged()
    }

    fun removeEmptyView() {
        if (emptyView == null) return
        emptyView = null
        notifyDataSetChanged()
    }

    private fun showsEmpty() = data.isEmpty() && emptyView != null

    override fun getItemCount(): Int = if (showsEmpty()) 1 else data.size

    override fun getItemViewType(position: Int): Int = if (showsEmpty()) 1 else 0

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 1) {
            // The one empty view is first detached from any earlier parent, since a view can have
            // only one parent, and is then given full-width, wrap-height list params.
            val view = emptyView!!
            (view.parent as? ViewGroup)?.removeView(view)
            view.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            return object : RecyclerView.ViewHolder(view) {}
        }
        val view = LayoutInflater.from(parent.context).inflate(R.layout.work_item_interactive_viewed_me_boss, parent, false)
        return object : RecyclerView.ViewHolder(view) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (getItemViewType(position) != 0) return
        val item = data[position]
        // The title comes from the job's work_info, else its project; the name from userInfo, else
        // the item's own name.
        val work = item.job?.work_info ?: item.job?.project
        holder.itemView.findViewById<TextView>(R.id.tv_name).text = item.userInfo?.name ?: item.name ?: ""
        holder.itemView.findViewById<TextView>(R.id.tv_intro).text = work?.pro_title ?: ""
    }
}
