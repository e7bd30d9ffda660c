package com.daltato.net.core.interceptor

import okhttp3.Request
import org.json.JSONObject

/**
 * A handler of the backend's global codes, registered with GlobalErrorCodeInterceptor: it sees each
 * JSON answer and returns true when it handled it (later handlers then don't see it).
 */
interface InfNetCode {
    fun intercept(request: Request, response: JSONObject): Boolean
}
