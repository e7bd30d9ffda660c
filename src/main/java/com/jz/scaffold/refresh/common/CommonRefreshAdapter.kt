package com.jz.scaffold.refresh.common

import androidx.recyclerview.widget.RecyclerView

/**
 * An adapter whose list a CommonRefreshLayoutContainer fills page by page: a refresh replaces
 * [dataList], a loaded page is appended to it.
 */
abstract class CommonRefreshAdapter<T, VH : RecyclerView.ViewHolder> : RecyclerView.Adapter<VH>() {

    val dataList: MutableList<T> = mutableListOf()

    override fun getItemCount(): Int = dataList.size

    /** Shows [list] instead of the current items. */
    open fun setRefreshData(list: List<T>?) {
        dataList.clear()
        if (list != null) dataList.addAll(list)
        notifyDataSetChanged()
    }

    /** Adds a page after the current items. */
    open fun addLoadMoreData(list: List<T>?) {
        if (list.isNullOrEmpty()) return
        val start = dataList.size
        dataList.addAll(list)
        notifyItemRangeInserted(start, list.size)
    }
}
