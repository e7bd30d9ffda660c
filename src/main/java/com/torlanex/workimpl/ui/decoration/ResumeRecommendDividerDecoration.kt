/*
 * Reserves a gap under each item in getItemOffsets and paints a light grey bar into that gap in
 * onDraw, across the list's width inside its padding.
 */
package com.torlanex.workimpl.ui.decoration

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A thin line under each worker card of a filtered list (the divider the setup config turns on). */
class ResumeRecommendDividerDecoration : RecyclerView.ItemDecoration() {
    private val paint = Paint().apply { color = Color.parseColor("#EEEEEE") }

    /**
     * About 1dp rounded: density 2.75 gives (3.25).toInt() = 3px, and the result is never below
     * 1px.
     */
    private fun height(view: View) = (view.resources.displayMetrics.density + 0.5f).toInt().coerceAtLeast(1)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.bottom = height(view)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val top = child.bottom.toFloat()
            // Starts at the child's bottom, so the bar fills exactly the gap the offset left.
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + height(child), paint)
        }
    }
}
