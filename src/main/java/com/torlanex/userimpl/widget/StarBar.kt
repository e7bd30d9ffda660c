/*
 * Draws five stars in one row, each a square whose side is the view's height, with a
 * quarter-height gap between them. onDraw paints every star grey, then repaints its left part in
 * the highlight paint, clipped to the share of the mark that falls on that star. Both setters
 * clamp or round starMark and invalidate.
 */
package com.torlanex.userimpl.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.util.AttributeSet
import android.view.View
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.sin

/**
 * A row of five stars showing a mark from 0 to 5 ([setStarMark]); the part past the mark is grey.
 * With [setIntegerMark] on, a fractional mark is rounded up to whole stars.
 */
class StarBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private val starCount = 5
    private var starMark = 0f
    private var integerMark = false
    private val onPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#FFB400") }
    private val offPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.parseColor("#E0E0E0") }
    private val star = Path()

    fun setStarMark(mark: Float) {
        val m = mark.coerceIn(0f, starCount.toFloat())
        starMark = if (integerMark) ceil(m) else m
        invalidate()
    }

    fun getStarMark(): Float = starMark

    fun setIntegerMark(integerMark: Boolean) {
        this.integerMark = integerMark
        // Turning integer marks off keeps the rounded value; a fraction comes back only with the
        // next setStarMark.
        if (integerMark) starMark = ceil(starMark)
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The default height is 14dp, and the width fits five squares plus four gaps. At density
        // 2, h = 28 and w = 28*5 + 7*4 = 168.
        val h = resolveSize((14 * resources.displayMetrics.density).toInt(), heightMeasureSpec)
        val w = resolveSize(h * starCount + h / 4 * (starCount - 1), widthMeasureSpec)
        setMeasuredDimension(w, h)
    }

    override fun onDraw(canvas: Canvas) {
        val size = height.toFloat()
        val gap = size / 4
        for (i in 0 until starCount) {
            val left = i * (size + gap)
            buildStar(left, size)
            canvas.drawPath(star, offPaint)
            // The share of star i to colour. A mark of 3.4 gives 1 for stars 0–2, 0.4 for star 3
            // and 0 for star 4.
            val fill = (starMark - i).coerceIn(0f, 1f)
            if (fill > 0f) {
                canvas.save()
                canvas.clipRect(left, 0f, left + size * fill, size)
                canvas.drawPath(star, onPaint)
                canvas.restore()
            }
        }
    }

    private fun buildStar(left: Float, size: Float) {
        star.reset()
        val cx = left + size / 2
        val cy = size / 2
        for (k in 0 until 10) {
            // Ten points alternate between the outer radius (half the side) and the inner radius
            // (a fifth of it), 36° apart, starting at the top (−90°).
            val r = if (k % 2 == 0) size / 2 else size / 5
            val a = Math.toRadians((-90 + k * 36).toDouble())
            val x = cx + (r * cos(a)).toFloat()
            val y = cy + (r * sin(a)).toFloat()
            if (k == 0) star.moveTo(x, y) else star.lineTo(x, y)
        }
        star.close()
    }
}
