/*
 * Turns one OkHttp request into a single curl string by collecting its arguments in a list and
 * joining them. Header, body and address arguments go through quote, which escapes backslashes and
 * double quotes.
 */
package com.daltato.net.core.interceptor.curl

import okhttp3.Request
import okio.Buffer

/**
 * Writes a request as a curl command line, for the logs: method, headers (through the
 * modifiers), the body up to limit bytes, and the address; parts are joined by delimiter.
 */
class CurlBuilder(
    private val request: Request,
    private val limit: Long,
    private val headerModifiers: List<HeaderModifier>,
    private val options: Options,
    private val delimiter: String
) {

    fun build(): String {
        val parts = mutableListOf("curl")
        parts.addAll(options.list)
        parts.add("-X")
        parts.add(request.method)
        val body = request.body
        val contentType = body?.contentType()?.toString()
        // Content-Type is taken from the body only when the request has no explicit Content-Type
        // header, so it is never written twice.
        if (contentType != null && request.header("Content-Type") == null) {
            parts.add("-H")
            parts.add(quote("Content-Type: $contentType"))
        }
        for ((name, value) in request.headers) {
            var v: String? = value
            for (modifier in headerModifiers) {
                // Modifiers run in list order, each on the previous result; after one returns null
                // the rest are skipped and the header is left out.
                v = v?.let { modifier.modify(name, it) }
            }
            if (v != null) {
                parts.add("-H")
                parts.add(quote("$name: $v"))
            }
        }
        if (body != null) {
            val buffer = Buffer()
            body.writeTo(buffer)
            val size = buffer.size
            // For example, a 1500-byte body with limit 1000 prints its first 1000 bytes, then
            // "...(500 more bytes)".
            val text = buffer.readUtf8(minOf(size, limit))
            parts.add("-d")
            parts.add(quote(if (size > limit) "$text...(${size - limit} more bytes)" else text))
        }
        parts.add(quote(request.url.toString()))
        return parts.joinToString(delimiter)
    }

    private fun quote(s: String) = "\"" + s.replace("\\", "\\\\").replace("\"", "\\\"") + "\""
}
