package com.jz.basic.recyclerview.decoration

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Even gaps of [space] px between items (none before the first or after the last): below each
 * item of a vertical list, after each of a horizontal one, and between the rows and columns of a
 * grid. The four-value form takes [topHeight] above the first row, [bottomHeight] below the last,
 * [leftRightWidth] between items side by side and [lineSpacing] between lines.
 */
open class SimpleSpaceDecoration(private val space: Int) : RecyclerView.ItemDecoration() {

    private var topHeight = 0
    private var bottomHeight = 0
    private var leftRightWidth = space
    private var lineSpacing = space

    constructor(topHeight: Int, bottomHeight: Int, leftRightWidth: Int, lineSpacing: Int) : this(lineSpacing) {
        this.topHeight = topHeight
        this.bottomHeight = bottomHeight
        this.leftRightWidth = leftRightWidth
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        edges?.let { outRect.set(it[0], it[1], it[2], it[3]); return }
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        when (val lm = parent.layoutManager) {
            is GridLayoutManager -> {
                val spans = lm.spanCount
                val column = position % spans
                val across = if (lm.orientation == RecyclerView.VERTICAL) leftRightWidth else lineSpacing
                val along = if (lm.orientation == RecyclerView.VERTICAL) lineSpacing else leftRightWidth
                if (lm.orientation == RecyclerView.VERTICAL) {
                    outRect.left = column * across / spans
                    outRect.right = across - (column + 1) * across / spans
                    if (position >= spans) outRect.top = along
                    if (position < spans) outRect.top = topHeight
                    if (position / spans == (count - 1) / spans) outRect.bottom = bottomHeight
                } else {
                    outRect.top = column * across / spans
                    outRect.bottom = across - (column + 1) * across / spans
                    if (position >= spans) outRect.left = along
                }
            }
            is LinearLayoutManager -> {
                if (position < count - 1) {
                    if (lm.orientation == RecyclerView.VERTICAL) outRect.bottom = lineSpacing else outRect.right = leftRightWidth
                }
                if (lm.orientation == RecyclerView.VERTICAL) {
                    if (position == 0) outRect.top = topHeight
                    if (position == count - 1) outRect.bottom = bottomHeight
                }
            }
            else -> if (position < count - 1) outRect.bottom = space
        }
    }

    /** Fixed offsets around every item (left, top, right, bottom px), set by the four-side constructor. */
    private var edges: IntArray? = null

    /** The same [left], [right], [top] and [bottom] offsets (px) around every item. */
    constructor(left: Int, right: Int, top: Int, bottom: Int) : this(0) {
        edges = intArrayOf(left, top, right, bottom)
    }
}
