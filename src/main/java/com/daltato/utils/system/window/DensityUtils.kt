package com.daltato.utils.system.window

import android.content.Context

/**
 * dp to pixel conversion with the context's own display density.
 */
object DensityUtils {

    /**
     * Rounds to the nearest pixel: 1.5 density turns 3dp into 5px (4.5 + 0.5).
     */
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int {
        val scale = context.resources.displayMetrics.density
        return (dpValue * scale + 0.5f).toInt()
    }
}
