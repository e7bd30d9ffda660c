package com.torlanex.workimpl.ui.findworker.view.published

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView

/**
 * The time left until a recruitment's sticky or equity period ends, counted down each minute:
 * "X天X小时X分" (days left out when none; "已到期" once it is over).
 */
class CountdownTimeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    private var endAt = 0L
    private val tick = object : Runnable {
        override fun run() {
            val left = endAt - System.currentTimeMillis()
            text = format(left)
            if (left > 0) postDelayed(this, 60_000L)
        }
    }

    /** Starts counting down the given milliseconds from now. */
    fun setTime(leftMillis: Long) {
        removeCallbacks(tick)
        endAt = System.currentTimeMillis() + leftMillis
        tick.run()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (endAt != 0L) {
            removeCallbacks(tick)
            tick.run()
        }
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(tick)
        super.onDetachedFromWindow()
    }

    companion object {
        fun format(leftMillis: Long): String {
            if (leftMillis <= 0) return "已到期"
            val minutes = leftMillis / 60_000L
            val days = minutes / (24 * 60)
            val hours = minutes / 60 % 24
            return (if (days > 0) "${days}天" else "") + "${hours}小时${minutes % 60}分"
        }
    }
}
