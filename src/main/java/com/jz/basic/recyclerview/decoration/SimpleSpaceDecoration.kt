package com.jz.basic.recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [space] px between items (none before the first or after the last): below each
 * item of a vertical list, after each of a horizontal one, and between the rows and columns of a
 * grid.
 */
open class SimpleSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        grid?.let { (topHeight, bottomHeight, leftRightWidth, lineSpacing) ->
            val lm = parent.layoutManager
            if (lm is LinearLayoutManager && lm !is GridLayoutManager && lm.orientation == RecyclerView.HORIZONTAL) {
                // a row of items: the first two numbers before the first and after the last, the third between them
                outRect.left = if (position == 0) topHeight else leftRightWidth
                if (position == count - 1) outRect.right = bottomHeight
                return
            }
            val spans = (parent.layoutManager as? GridLayoutManager)?.spanCount ?: 1
            val column = position % spans
            outRect.left = column * leftRightWidth / spans
            outRect.right = leftRightWidth - (column + 1) * leftRightWidth / spans
            outRect.top = if (position < spans) topHeight else lineSpacing
            if (position / spans == (count - 1) / spans) outRect.bottom = bottomHeight
            return
        }
        when (val lm = parent.layoutManager) {
            is GridLayoutManager -> {
                val spans = lm.spanCount
                val column = position % spans
                if (lm.orientation == RecyclerView.VERTICAL) {
                    outRect.left = column * space / spans
                    outRect.right = space - (column + 1) * space / spans
                    if (position >= spans) outRect.top = space
                } else {
                    outRect.top = column * space / spans
                    outRect.bottom = space - (column + 1) * space / spans
                    if (position >= spans) outRect.left = space
                }
            }
            is LinearLayoutManager -> {
                if (position < count - 1) {
                    if (lm.orientation == RecyclerView.VERTICAL) outRect.bottom = space else outRect.right = space
                }
            }
            else -> if (position < count - 1) outRect.bottom = space
        }
    }

    /** The four-number form's spacing (top, bottom, between columns, between rows), when it made this one. */
    private var grid: IntArray? = null

    /**
     * [topHeight] px above the first row and [bottomHeight] px below the last, [leftRightWidth] px between
     * columns and [lineSpacing] px between rows (a list is one column; a horizontal list is one row: [topHeight]
     * px before its first item, [bottomHeight] px after its last, [leftRightWidth] px between them).
     */
    constructor(topHeight: Int, bottomHeight: Int, leftRightWidth: Int, lineSpacing: Int) : this(0) {
        grid = intArrayOf(topHeight, bottomHeight, leftRightWidth, lineSpacing)
    }
}
