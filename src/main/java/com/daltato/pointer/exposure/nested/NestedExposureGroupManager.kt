/*
 * Links an outer RecyclerView to the inner lists nested in its items. Layout changes of the outer
 * list set its on-screen range, which is pushed to every registered INestedExposure, and its
 * scroll deltas and idle state are forwarded to them. Inner handlers join and leave as item views
 * attach and detach. Each item's own layout change reports that item's top and bottom, shifted by
 * the optional calculator, to its handler.
 */
package com.daltato.pointer.exposure.nested

import android.graphics.Rect
import android.util.Log
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class NestedExposureGroupManager(private val offsetCalculate: IOffsetCalculate? = null) {

    companion object {
        const val TAG = "NESTED_EXPOSURE"
    }

    /**
     * Inner handlers that receive the range and scroll events; one entry is added per attach and
     * one removed per detach.
     */
    private val onGroupRvScrollListenerList = mutableListOf<INestedExposure>()

    /**
     * Range in screen coordinates: start is the list top plus its global visible top, and end is
     * start plus the measured height; end stays 0 until the first layout.
     */
    private var start: Int = 0

    private var end: Int = 0

    private var offset = 0

    fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        // Removing first keeps a repeated call from registering the same listener twice.
        recyclerView.removeOnLayoutChangeListener(groupLayoutListener)
        recyclerView.addOnLayoutChangeListener(groupLayoutListener)
        recyclerView.removeOnScrollListener(groupScrollListener)
        recyclerView.addOnScrollListener(groupScrollListener)
    }

    /**
     * Example: list top 0 and global visible top 200 with height 1000 give offset 200, start 200
     * and end 1200.
     */
    private val groupLayoutListener = View.OnLayoutChangeListener { v, _, top, _, _, _, _, _, _ ->
        val rect = Rect()
        v.getGlobalVisibleRect(rect)
        offset = rect.top
        start = top + offset
        end = start + v.measuredHeight
        onGroupRvScrollListenerList.forEach {
            it.updateGroupShowRange(start, end, offset)
        }
    }

    private val groupScrollListener = object : RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            super.onScrolled(recyclerView, dx, dy)

            onGroupRvScrollListenerList.forEach { it.onGroupScroll(dy) }
        }

        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) onGroupRvScrollListenerList.forEach { it.onGroupScrollFinish() }
        }
    }


    fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        addOnGroupRvScrollListener(holder)
        holder.itemView.addOnLayoutChangeListener(onLayoutListener)
    }

    fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        removeOnGroupRvScrollListener(holder)
        holder.itemView.removeOnLayoutChangeListener(onLayoutListener)
    }


    private fun addOnGroupRvScrollListener(holder: RecyclerView.ViewHolder) {
        NestedExposureUtils.getINestedExposure(holder)?.let {
            onGroupRvScrollListenerList.add(it)
            // A positive end means the outer list has already laid out, so a late-attaching
            // handler gets the current range at once instead of waiting for the next layout.
            if (end > 0) {
                it.updateGroupShowRange(start, end, offset)
            }
        }
    }

    private fun removeOnGroupRvScrollListener(holder: RecyclerView.ViewHolder) {
        NestedExposureUtils.getINestedExposure(holder)?.let {
            onGroupRvScrollListenerList.remove(it)
        }
    }


    private val onLayoutListener = View.OnLayoutChangeListener { v, _, top, _, bottom, _, _, _, _ ->
        Log.d(TAG, "onLayout")
        val nested = NestedExposureUtils.getINestedExposure(v)
        // Top and bottom are relative to the outer list; without a calculator no shift is added.
        val offset = offsetCalculate?.getOffset(v) ?: 0
        nested?.updateGroupOffset(v, top + offset, bottom + offset)
    }


}
