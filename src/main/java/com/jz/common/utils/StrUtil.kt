package com.jz.common.utils

import android.content.Context

/** Checks of input text and of taps, as the login and phone forms use them. */
object StrUtil {

    private const val FAST_CLICK_MS = 500L
    private var lastClickTime = 0L

    /** A mainland mobile number: 11 digits starting with 1. */
    @JvmStatic
    fun isMobileNum(text: String?): Boolean = text != null && Regex("1\\d{10}").matches(text)

    @JvmStatic
    fun isNull(text: String?): Boolean = text == null || text.trim().isEmpty() || text.trim() == "null"

    /** True for a tap that comes within 500 ms of the one before (the tap is then ignored). */
    @JvmStatic
    @Synchronized
    fun isFastDoubleClick(): Boolean {
        val now = System.currentTimeMillis()
        val fast = now - lastClickTime in 0 until FAST_CLICK_MS
        if (!fast) lastClickTime = now
        return fast
    }

    /** The app's package name. */
    @JvmStatic
    fun getPakeName(context: Context?): String = context?.packageName.orEmpty()
}
