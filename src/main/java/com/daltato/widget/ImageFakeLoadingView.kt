/*
 * Fixed-size circular indicator that shows a made-up progress value rather than real work.
 * Construction seeds progress with a random value from 20 to 30 and, when the context is a
 * LifecycleOwner, starts a coroutine that adds random steps every 200 ms until 99 is reached. Each
 * progress write triggers a redraw, and onDraw paints a grey disc, a white ring and a white pie
 * slice growing clockwise from the top.
 */
package com.daltato.widget

import android.content.Context
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.util.Log
import android.view.View
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.random.Random
import kotlin.random.nextInt

class ImageFakeLoadingView(
    private val context: Context,
    val attr: AttributeSet? = null
) : View(context, attr) {

    private val defaultSize = 48

    private val borderWidth = 1
    private val contentMargin = 4

    private val bgColor: Int = Color.parseColor("#737373")
    private val contentColor: Int = Color.parseColor("#FFFFFF")

    /**
     * Recomputed on every read and seeded from the clock, so reads in the same millisecond return
     * the same number.
     */
    val initProgress: Int
        get() = Random(System.currentTimeMillis()).nextInt(20..30)

    private val paint = Paint().apply {
        isAntiAlias = true
        style = Paint.Style.FILL_AND_STROKE
    }

    var progress: Int = 0
        set(value) {
            // Capped at 99 so the pie never closes into a full circle; there is no lower bound.
            field = if (value >= 100) 99 else value
            invalidate()
        }

    init {
        progress = initProgress
        randomUpdateProgress()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        setMeasuredDimension(
            MeasureSpec.makeMeasureSpec(dp2Px(defaultSize).toInt(), MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(dp2Px(defaultSize).toInt(), MeasureSpec.EXACTLY)
        )
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        paint.color = bgColor
        canvas.drawCircle(
            measuredWidth / 2f, measuredHeight / 2f,
            measuredWidth / 2f - dp2Px(borderWidth), paint
        )

        paint.color = contentColor
        paint.style = Paint.Style.STROKE
        paint.strokeWidth = dp2Px(borderWidth)
        canvas.drawCircle(
            measuredWidth / 2f, measuredHeight / 2f,
            measuredWidth / 2f - dp2Px(borderWidth), paint
        )

        paint.style = Paint.Style.FILL

        // Sweep angle example: progress 45 gives 45*360/100 = 162 degrees, drawn clockwise from
        // -90, the top of the circle.
        canvas.drawArc(
            RectF(
                dp2Px(contentMargin), dp2Px(contentMargin),
                measuredWidth - dp2Px(contentMargin), measuredHeight - dp2Px(contentMargin)
            ), -90f, progress * 360 / 100f % 360, true, paint
        )

    }


    private fun dp2Px(dp: Int): Float {
        val displayMetrics = Resources.getSystem().displayMetrics
        // Uses the system display density; the added 0.5 rounds to nearest when callers truncate
        // with toInt.
        val px = dp * displayMetrics.density + 0.5f
        return px
    }

    private fun randomUpdateProgress() {
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            if (progress >= 99) return@launch
            val delayTime = 200L
            delay(delayTime)
            while (true) {
                // nextInt(10) adds 0 to 9, so a step may leave progress unchanged; any overshoot
                // is clamped to 99 by the setter.
                progress += Random(System.currentTimeMillis()).nextInt(10)
                Log.e("TAG", "更新了进度")
                if (progress >= 99) break
                delay(delayTime)
            }
        }
    }
}
