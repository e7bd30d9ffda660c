package com.daltato.net.core.interceptor.curl

/**
 * Changes a header as CurlBuilder writes it (e.g. masks a token); null leaves the header out.
 */
fun interface HeaderModifier {
    fun modify(name: String, value: String): String?
}
