package com.torlanex.library.base.utils

/** Loose conversions of the backend's ids. */
object ClassConvertUtil {
    /** [value] as an Int; 0 when it is empty or no whole number. */
    @JvmStatic
    fun stringToInt(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
}
