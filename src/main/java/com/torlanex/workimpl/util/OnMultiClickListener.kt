package com.torlanex.workimpl.util

import android.os.SystemClock
import android.view.View

/**
 * A click listener that answers only a run of [count] clicks, each within [intervalMillis] of the
 * one before (a triple tap with (600, 3)); a slower click starts the run again.
 */
abstract class OnMultiClickListener(private val intervalMillis: Long, private val count: Int) : View.OnClickListener {

    private var clicks = 0
    private var lastClickAt = 0L

    abstract fun onMultiClick(v: View)

    override fun onClick(v: View) {
        val now = SystemClock.elapsedRealtime()
        clicks = if (clicks > 0 && now - lastClickAt <= intervalMillis) clicks + 1 else 1
        lastClickAt = now
        if (clicks >= count) {
            clicks = 0
            onMultiClick(v)
        }
    }
}
