/*
 * Wraps any exception as an IOException tagged with its request URL. The message is the cause's
 * text, then "; url=" and the URL, or nothing if the URL is null.
 */
package com.daltato.net.exception

import java.io.IOException

class DelegateNetIOException(srcException: Exception, val url: String?) :
    IOException(srcException) {

    override fun toString(): String {
        return "NetIOException(msg='$message', url='$url')"
    }

    override val message: String?
        get() = super.message + "; url=" + (url ?: "")
}
