/*
 * Lays out its children in wrapping rows, and after every add and remove it tells a listener the
 * child count and whether any tags remain. onMeasure and onLayout walk the children with the same
 * row-breaking rule, so a change to one must be made to both, or the measured height won't match
 * the placed rows.
 */
package com.jz.scaffold.tagflow

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * Tags laid out in rows that wrap: each row is filled from the start until the next tag does not
 * fit. [HORIZONTAL_GAP_DP] / [VERTICAL_GAP_DP] between tags and rows.
 */
open class TagFlowLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewGroup(context, attrs) {

    /**
     * The gaps are turned from dp into pixels once, at construction, and truncated: at density
     * 2.625, 8 dp gives 21 px.
     */
    private val hGap = (HORIZONTAL_GAP_DP * resources.displayMetrics.density).toInt()
    private val vGap = (VERTICAL_GAP_DP * resources.displayMetrics.density).toInt()
    private var listener: ITagFlowListener? = null

    fun setOnTagFlowListener(listener: ITagFlowListener?) {
        this.listener = listener
    }

    fun addItem(view: View) {
        addView(view)
    }

    /** Adds [view] as the last tag. */
    fun addItemEnd(view: View) {
        addView(view, childCount)
    }

    fun addItems(views: List<View>) {
        views.forEach { addView(it) }
    }

    /** Removes the tags whose view tag equals [tag]. */
    fun removeItem(tag: String) {
        (childCount - 1 downTo 0).map { getChildAt(it) }.filter { it.tag == tag }.forEach { removeView(it) }
    }

    /** Removes the tag [view]. */
    fun removeItem(view: View) = removeView(view)

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        report()
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        report()
    }

    /**
     * It reports the count first, then whether any tags remain.
     */
    private fun report() {
        listener?.onChildViewCountChange(childCount)
        listener?.onViewVisible(childCount > 0)
    }

    /**
     * Every child gets MarginLayoutParams (wrap-content by default, converted otherwise), so the
     * casts in onMeasure and onLayout hold.
     */
    override fun generateDefaultLayoutParams(): LayoutParams = MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT)

    override fun generateLayoutParams(attrs: AttributeSet?): LayoutParams = MarginLayoutParams(context, attrs)

    override fun generateLayoutParams(p: LayoutParams?): LayoutParams = MarginLayoutParams(p)

    override fun checkLayoutParams(p: LayoutParams?) = p is MarginLayoutParams

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // This is the room for the rows; under UNSPECIFIED the width is no limit, and all tags
        // share one row.
        val maxWidth = MeasureSpec.getSize(widthMeasureSpec) - paddingLeft - paddingRight
        val unbounded = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED
        var x = 0
        var rowHeight = 0
        var height = 0
        var widest = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            // No used width is passed, so each tag may measure as wide as the whole row.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            // A tag that doesn't fit wraps unless it starts its row, so an over-wide tag gets a
            // row to itself. At maxWidth 300, gap 21 and tags 120 wide, x goes 0, 141, 282, and
            // the third tag wraps because 282 + 120 > 300.
            if (!unbounded && x > 0 && x + w > maxWidth) {
                height += rowHeight + vGap
                x = 0
                rowHeight = 0
            }
            x += w + hGap
            rowHeight = maxOf(rowHeight, h)
            // x runs one gap past the last tag, so that gap is taken back off.
            widest = maxOf(widest, x - hGap)
        }
        // This adds the last row, which the loop never closes.
        height += rowHeight
        setMeasuredDimension(
            resolveSize(widest + paddingLeft + paddingRight, widthMeasureSpec),
            resolveSize(height + paddingTop + paddingBottom, heightMeasureSpec)
        )
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val maxWidth = r - l - paddingLeft - paddingRight
        var x = 0
        var y = 0
        var rowHeight = 0
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility == GONE) continue
            val lp = child.layoutParams as MarginLayoutParams
            val w = child.measuredWidth + lp.leftMargin + lp.rightMargin
            val h = child.measuredHeight + lp.topMargin + lp.bottomMargin
            if (x > 0 && x + w > maxWidth) {
                y += rowHeight + vGap
                x = 0
                rowHeight = 0
            }
            val left = paddingLeft + x + lp.leftMargin
            val top = paddingTop + y + lp.topMargin
            // Tags are top-aligned in their row and placed at their measured size.
            child.layout(left, top, left + child.measuredWidth, top + child.measuredHeight)
            x += w + hGap
            rowHeight = maxOf(rowHeight, h)
        }
    }

    private companion object {
        const val HORIZONTAL_GAP_DP = 8
        const val VERTICAL_GAP_DP = 8
    }
}
