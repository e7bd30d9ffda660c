package com.jz.common.utils

/** Image addresses as the loaders take them. */
object HandleLoadImageUtils {

    /** An address without a scheme ("//host/a.png") gets https; null gives "". */
    @JvmStatic
    fun getLoadUrl(url: String?): String {
        val address = url?.trim().orEmpty()
        return if (address.startsWith("//")) "https:$address" else address
    }
}
