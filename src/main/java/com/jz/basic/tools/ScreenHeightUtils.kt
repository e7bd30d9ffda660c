package com.jz.basic.tools

import android.content.Context

object ScreenHeightUtils {
    /** The whole display's height in px, status and navigation bars included. */
    @JvmStatic
    fun getScreenRealHeight(context: Context?): Int = DisplayUtils.getScreenHeightContainStatusBarAndNavBar(context)

    /** The height apps can use, in px. */
    @JvmStatic
    fun getScreenHeight(context: Context?): Int = DisplayUtils.getScreenHeight(context)
}
