package com.jz.common.utils

/**
 * The address an image is loaded from, as the backend sends it: full addresses (http, https,
 * file, content, a local path) as they are, an address without scheme ("//host/a.png") over
 * https; nothing gives an empty address.
 */
object HandleLoadImageUtils {
    @JvmStatic
    fun getLoadUrl(url: String?): String {
        if (url.isNullOrBlank()) return ""
        val trimmed = url.trim()
        return if (trimmed.startsWith("//")) "https:$trimmed" else trimmed
    }
}
