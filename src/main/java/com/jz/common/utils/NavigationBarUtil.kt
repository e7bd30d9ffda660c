package com.jz.common.utils

import android.app.Activity
import android.util.DisplayMetrics

/** The system navigation bar of a screen. */
object NavigationBarUtil {
    /** Whether [activity]'s display keeps a navigation bar: the real height exceeds the usable height. */
    @JvmStatic
    fun hasNavigationBar(activity: Activity): Boolean {
        val display = activity.windowManager.defaultDisplay
        val real = DisplayMetrics().also { display.getRealMetrics(it) }
        val usable = DisplayMetrics().also { display.getMetrics(it) }
        return real.heightPixels - usable.heightPixels > 0 || real.widthPixels - usable.widthPixels > 0
    }
}
