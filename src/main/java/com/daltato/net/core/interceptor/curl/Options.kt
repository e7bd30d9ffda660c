package com.daltato.net.core.interceptor.curl

/**
 * Extra curl switches (such as "--insecure") that CurlBuilder writes after "curl".
 */
class Options(val list: List<String>) {
    companion object {
        @JvmField
        val EMPTY = Options(emptyList())
    }
}
