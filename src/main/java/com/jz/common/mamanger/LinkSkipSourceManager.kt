package com.jz.common.mamanger

/** Where the app was opened from by a link (sent with the login and the first calls); empty when not. */
object LinkSkipSourceManager {

    private var source: String = ""

    @JvmStatic
    fun setSource(value: String?) {
        source = value.orEmpty()
    }

    @JvmStatic
    fun getSource(): String = source
}
