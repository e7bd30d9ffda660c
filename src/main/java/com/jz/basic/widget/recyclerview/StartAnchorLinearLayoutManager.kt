/*
 * Changes how the smooth scroll ends: the target item stops aligned to the list's start edge
 * instead of wherever the default scroller would leave it.
 */
package com.jz.basic.widget.recyclerview

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.LinearSmoothScroller
import androidx.recyclerview.widget.RecyclerView

/** A linear layout manager whose smooth scroll stops with the target item at the start. */
class StartAnchorLinearLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    override fun smoothScrollToPosition(recyclerView: RecyclerView, state: RecyclerView.State?, position: Int) {
        // SNAP_TO_START is set on both axes, so this works in either orientation. The default
        // scroller can stop an item that comes in from below at the end edge.
        val scroller = object : LinearSmoothScroller(recyclerView.context) {
            override fun getVerticalSnapPreference() = SNAP_TO_START
            override fun getHorizontalSnapPreference() = SNAP_TO_START
        }
        // The scroller needs targetPosition set before startSmoothScroll so that it can find the
        // target view.
        scroller.targetPosition = position
        startSmoothScroll(scroller)
    }
}
