/*
 * Converts dp to px and back with the screen's density, rounding half up. For example, 10 dp at
 * density 2.75 gives 27.5 + 0.5, which is 28 px.
 */
package com.jz.album.utils

import android.content.Context

object DpiUtil {
    @JvmStatic
    fun dip2px(context: Context, dp: Int): Int = (dp * context.resources.displayMetrics.density + 0.5f).toInt()

    @JvmStatic
    fun px2dip(context: Context, px: Int): Int = (px / context.resources.displayMetrics.density + 0.5f).toInt()
}
