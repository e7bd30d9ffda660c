package com.jz.scaffold.jgjui.layout

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet

/** The UI kit's TextView: rounded corners from the jgjui_radius attribute (px) over its background. */
open class JGJUITextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : androidx.appcompat.widget.AppCompatTextView(context, attrs) {
    init {
        JgjUiCorners.apply(this, attrs)
    }

    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 2f; color = 0 }

    /** A one-line frame of [color] around the view (0: none). */
    fun setBorderColor(color: Int) {
        borderPaint.color = color
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (borderPaint.color != 0) canvas.drawRect(1f, 1f, width - 1f, height - 1f, borderPaint)
    }
}
