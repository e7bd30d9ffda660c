package com.jz.basic.tools

import android.os.SystemClock

/** Guards buttons against a second tap that comes too soon after the first. */
object AvoidFastDoubleClickUtil {
    private const val DEFAULT_INTERVAL_MS = 500L
    private var lastClickTime = 0L

    /** True when the previous click was less than [intervalMs] ago (this click should be ignored). */
    @JvmStatic
    @JvmOverloads
    fun isFastDoubleClick(intervalMs: Long = DEFAULT_INTERVAL_MS): Boolean {
        val now = SystemClock.elapsedRealtime()
        val fast = lastClickTime != 0L && now - lastClickTime < intervalMs
        if (!fast) lastClickTime = now
        return fast
    }
}
