/*
 * Keeps its rows in data and switches between two view types. While data is empty and an empty
 * view is set, it reports a single item of type 1 holding that view; otherwise it reports one row
 * per entry. addNewDataList replaces the data and addData appends. Rows only invoke onItemClick,
 * so taps do nothing until setOnItemClickListener is called. Each row's text comes from work_info,
 * or from project when work_info is null.
 */
package com.torlanex.workimpl.ui.diverting

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.worklist.WorkListEntity

/**
 * The recruitments the page after a finished record offers: title and place of each; a tap
 * opens the recruitment's detail. With no recruitments it shows the empty layout it was given.
 */
class DiverPageJobListAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val data = mutableListOf<WorkListEntity>()
    private var emptyView: View? = null

    private class VH(v: View) : RecyclerView.ViewHolder(v) {
        val tvTitle: TextView = v.findViewById(R.id.tv_title)
        val tvAddress: TextView = v.findViewById(R.id.tv_address)
    }

    private class EmptyVH(v: View) : RecyclerView.ViewHolder(v)

    /** Shows [layout] in place of the list while it has no items. */
    fun setEmptyView(activity: Activity, @LayoutRes layout: Int) {
        /**
         * Inflated against a throwaway FrameLayout so the layout's root params are kept without
         * attaching it anywhere.
         */
        emptyView = LayoutInflater.from(activity).inflate(layout, FrameLayout(activity), false)
        notifyDataSetChanged()
    }

    fun addNewDataList(list: List<WorkListEntity>?) {
        // A null list clears the rows, which brings back the empty view if one is set.
        data.clear()
        list?.let { data.addAll(it) }
        notifyDataSetChanged()
    }

    fun addData(list: List<WorkListEntity>) {
        // While the empty view shows, its single item is replaced by the whole list, so the counts
        // would not match a range insert and a full refresh is used.
        if (emptyView != null && data.isEmpty()) {
            data.addAll(list)
            notifyDataSetChanged()
            return
        }
        val start = data.size
        data.addAll(list)
        // For example, 10 rows plus 5 new announces positions 10 to 14 as inserted.
        notifyItemRangeInserted(start, list.size)
    }

    /** A tap on a row of [recyclerView] opens that recruitment's detail. */
    fun setOnItemClickListener(recyclerView: RecyclerView) {
        // Sets a vertical LinearLayoutManager only when the list has none.
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = LinearLayoutManager(recyclerView.context)
        // Opens the detail by the work_info pid if present, else by the entry's own id.
        onItemClick = { item ->
            val pid = item.work_info?.pid ?: item.id
            WorkARouteNavigationUtil.navigationWorkDetailActivity(activity, pid.toString())
        }
    }

    private var onItemClick: ((WorkListEntity) -> Unit)? = null

    private fun showsEmpty() = data.isEmpty() && emptyView != null

    override fun getItemViewType(position: Int): Int = if (showsEmpty()) 1 else 0

    override fun getItemCount(): Int = if (showsEmpty()) 1 else data.size

    /**
     * Type 1 occurs only while emptyView is non-null; the view is detached from any earlier parent
     * before a holder takes it.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == 1) EmptyVH(emptyView!!.also { (it.parent as? ViewGroup)?.removeView(it) })
        else VH(LayoutInflater.from(parent.context).inflate(R.layout.work_item_divert_page_job, parent, false))

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The empty holder has nothing to bind.
        if (holder !is VH) return
        val item = data[position]
        val work = item.work_info ?: item.project
        // The title falls back to the description and then to empty; the address falls back to the
        // city name and then to empty.
        holder.tvTitle.text = work?.pro_title ?: work?.pro_description ?: ""
        holder.tvAddress.text = work?.address ?: work?.city?.city_name ?: ""
        // Set on every bind, so the listener always holds the item now in this row.
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }
}
