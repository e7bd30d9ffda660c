package com.jz.common.utils

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

/**
 * Loads the next page before the user reaches the end of a list: while scrolling down (with
 * [autoLoad] on), once the last visible item is within [PRELOAD_COUNT] items of the end,
 * [autoLoadData] is called (once per list length, so a page in flight is not asked for again).
 */
open class RvAutoLoadOnScrollListener(private val autoLoad: Boolean) : RecyclerView.OnScrollListener() {

    private var lastRequestedCount = -1

    open fun autoLoadData() {}

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        if (!autoLoad || dy <= 0) return
        val layoutManager = recyclerView.layoutManager ?: return
        val itemCount = layoutManager.itemCount
        val lastVisible = when (layoutManager) {
            is GridLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is LinearLayoutManager -> layoutManager.findLastVisibleItemPosition()
            is StaggeredGridLayoutManager -> layoutManager.findLastVisibleItemPositions(null).maxOrNull() ?: -1
            else -> -1
        }
        if (itemCount == 0 || lastVisible < 0) return
        if (lastVisible >= itemCount - 1 - PRELOAD_COUNT && itemCount != lastRequestedCount) {
            lastRequestedCount = itemCount
            autoLoadData()
        }
    }

    companion object {
        const val PRELOAD_COUNT = 5
    }
}
