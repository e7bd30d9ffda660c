package com.jz.basic.recyclerview.decoration

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of [dividerSize] px in [dividerColor] between the items of a vertical list, indented by
 * [paddingStart] and [paddingEnd]. By default there is none above the first item or below the last.
 */
open class VerticalListDivDecoration(
    private val dividerColor: Int,
    private val dividerSize: Int,
    private val paddingStart: Int,
    private val paddingEnd: Int,
    private val isLastItemDecorated: Boolean = false,
    private val isFirstItemDecorated: Boolean = false
) : RecyclerView.ItemDecoration() {

    /**
     * The form the purchase sheets call by name: [headStyle] a line above the first item,
     * [tailStyle] one below the last. ([named] only tells this form from the one above.)
     */
    constructor(
        color: Int,
        divHeight: Int,
        startSpacing: Int,
        endSpacing: Int,
        headStyle: Boolean,
        tailStyle: Boolean,
        @Suppress("UNUSED_PARAMETER") named: Unit = Unit
    ) : this(color, divHeight, startSpacing, endSpacing, tailStyle, headStyle)

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = dividerColor }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val count = parent.adapter?.itemCount ?: 0
        if (position == 0 && isFirstItemDecorated) outRect.top = dividerSize
        if (position < count - 1 || isLastItemDecorated) outRect.bottom = dividerSize
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + paddingStart
        val right = parent.width - parent.paddingRight - paddingEnd
        val count = parent.adapter?.itemCount ?: 0
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val position = parent.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val lp = child.layoutParams as RecyclerView.LayoutParams
            if (position == 0 && isFirstItemDecorated) {
                val bottom = child.top - lp.topMargin
                c.drawRect(left.toFloat(), (bottom - dividerSize).toFloat(), right.toFloat(), bottom.toFloat(), paint)
            }
            if (position < count - 1 || isLastItemDecorated) {
                val top = child.bottom + lp.bottomMargin
                c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + dividerSize).toFloat(), paint)
            }
        }
    }
}
