package com.torlanex.workimpl.ui.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A thin line under each row of a short filtered find-work list (the page adds it when the filter
 * found 1 to 10 recruitments and there is no more), so the few rows are told apart.
 */
class WorkListItemDecorationForFilter(private val lineHeightPx: Int = 2, color: Int = 0xFFEDEDF0.toInt()) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        outRect.set(0, 0, 0, lineHeightPx)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val top = child.bottom.toFloat()
            c.drawRect(child.left.toFloat(), top, child.right.toFloat(), top + lineHeightPx, paint)
        }
    }
}
