/*
 * A GestureDetector watches the list's touches without consuming them. A single tap is mapped to
 * the row under the finger, and that row's isTraceCheck flag (1 checked, 0 not) is flipped in the
 * page's adapter data. The row and the select-all icon are then redrawn.
 */
package com.torlanex.jlongg.main.msg

import android.view.GestureDetector
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.R
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * A tap on a worker row of [TraceUserSelectorActivity] checks or unchecks it; no more than the page's
 * maxSelectSize rows stay checked. The select-all mark follows: on when every loaded row is checked.
 */
internal class ItemClickListener(
    private val recyclerView: RecyclerView,
    private val activity: TraceUserSelectorActivity,
) : RecyclerView.SimpleOnItemTouchListener() {

    private val detector = GestureDetector(recyclerView.context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // A tap on blank space below the rows finds no child and is ignored.
            val child = recyclerView.findChildViewUnder(e.x, e.y) ?: return false
            onItemClick(recyclerView.getChildAdapterPosition(child))
            return true
        }
    })

    override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean {
        detector.onTouchEvent(e)
        // Returning false leaves every event to the rows and to scrolling, so the detector only
        // observes.
        return false
    }

    private fun onItemClick(position: Int) {
        val data = activity.workerAdapter.data
        // getOrNull also covers NO_POSITION (-1), which is returned for a child that is being
        // removed.
        val worker = data.getOrNull(position) ?: return
        if (worker.isTraceCheck == 1) {
            worker.isTraceCheck = 0
        } else {
            // The count is taken before this row is checked. With maxSelectSize 3 and three rows
            // already checked, a fourth tap shows the toast and changes nothing; unchecking a row
            // never hits the limit.
            if (data.count { it.isTraceCheck == 1 } >= activity.maxSelectSize) {
                JgjCommonToast.instance().showShortToast(activity, "最多可同时追聊${activity.maxSelectSize}个牛人", -2)
                return
            }
            worker.isTraceCheck = 1
        }
        activity.workerAdapter.notifyItemChanged(position)
        // data.all is true for an empty list, so with no rows loaded the icon shows as selected.
        activity.mViewBinding.ivCheck.setImageResource(
            if (data.all { it.isTraceCheck == 1 }) R.drawable.scaffold_vector_ic_checkbox_tick_selected
            else R.drawable.scaffold_vector_ic_checkbox_tick_normal
        )
    }
}
