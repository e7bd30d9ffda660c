package com.torlanex.jlongg.main.util

import android.app.Activity
import android.view.WindowManager

/** Dims the page behind a popup window. */
object BackGroundUtil {
    /** Sets the page window's alpha (1f undims it). */
    @JvmStatic
    fun backgroundAlpha(activity: Activity?, alpha: Float) {
        val window = activity?.window ?: return
        val lp = window.attributes
        lp.alpha = alpha
        if (alpha < 1f) window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) else window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
    }
}
