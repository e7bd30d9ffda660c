package com.jz.scaffold.banner.dot

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.jz.scaffold.R

/** The page dots under a banner: one per page, the current one in the brand colour. */
class ColorDotView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private val d = resources.displayMetrics.density
    private var count = 0
    private var current = 0

    /** [count] dots with [current] (0-based) lit. */
    fun initView(count: Int, current: Int) {
        this.count = count.coerceAtLeast(0)
        this.current = current
        visibility = if (this.count > 1) VISIBLE else GONE
        requestLayout()
        invalidate()
    }

    fun setCurrent(position: Int) = changeCurrent(position)

    fun changeCurrent(position: Int) {
        if (count == 0) return
        current = ((position % count) + count) % count
        invalidate()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = (count * DOT + (count - 1).coerceAtLeast(0) * GAP) * d
        setMeasuredDimension(resolveSize(w.toInt(), widthMeasureSpec), resolveSize((DOT * d).toInt(), heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        val r = DOT * d / 2
        for (i in 0 until count) {
            paint.color = ContextCompat.getColor(context, if (i == current) R.color.scaffold_primary else R.color.scaffold_fg_dark_low)
            canvas.drawCircle(r + i * (DOT + GAP) * d, r, r, paint)
        }
    }

    private companion object {
        const val DOT = 6f
        const val GAP = 6f
    }
}
