package com.daltato.pointer.utils

object StringUtil {
    /** The number the text holds, 0 for null, blank or non-numeric text. */
    @JvmStatic
    fun toIntOrZero(value: String?): Int = value?.trim()?.toIntOrNull() ?: 0
}
