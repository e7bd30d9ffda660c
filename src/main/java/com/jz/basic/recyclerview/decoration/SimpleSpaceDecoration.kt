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
        edges?.let { outRect.set(it[0], it[1], it[2], it[3]); return }
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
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

    /** Fixed offsets around every item (left, top, right, bottom px), set by the four-side constructor. */
    private var edges: IntArray? = null

    /** The same [left], [right], [top] and [bottom] offsets (px) around every item. */
    constructor(left: Int, right: Int, top: Int, bottom: Int) : this(0) {
        edges = intArrayOf(left, top, right, bottom)
    }
}
