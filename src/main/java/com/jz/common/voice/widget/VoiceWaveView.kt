package com.jz.common.voice.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/** The recording's wave: a row of bars whose height follows the voice's volume. */
class VoiceWaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : View(context, attrs) {

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = 0xFF0092FF.toInt() }
    private val bars = floatArrayOf(0.3f, 0.5f, 0.8f, 0.5f, 1f, 0.5f, 0.8f, 0.5f, 0.3f)
    private var multiple = 1f

    /** 1.0 at silence, up to 2.0 at full volume. */
    fun setVoiceWaveHeightMultiple(multiple: Float) {
        this.multiple = multiple
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val slot = width.toFloat() / (bars.size * 2)
        val base = height / 4f
        bars.forEachIndexed { i, h ->
            val barHeight = (base * h * multiple).coerceAtMost(height.toFloat())
            val left = slot * (i * 2 + 0.5f)
            val top = (height - barHeight) / 2
            canvas.drawRoundRect(left, top, left + slot, top + barHeight, slot / 2, slot / 2, paint)
        }
    }
}
