/*
 * Inspects JSON responses and offers each parsed top-level object to handlers registered on a
 * single shared instance. It never alters the response. Handlers are tried in registration order
 * until one returns true, and any failure while reading or parsing is swallowed.
 */
package com.daltato.net.core.interceptor

import kotlin.LazyThreadSafetyMode
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import org.json.JSONObject

/**
 * @description：全局的数据拦截器
 */
class GlobalErrorCodeInterceptor private constructor() : Interceptor {

    companion object {
        /**
         * Created on first access under a lock, so every caller registers handlers on the same
         * object.
         */
        val instance: GlobalErrorCodeInterceptor by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            GlobalErrorCodeInterceptor()
        }
    }

    //全局回调和拦截
    private val codeInterceptorList = mutableListOf<InfNetCode>()

    fun registerErrorCodeInterceptor(netCode: InfNetCode) {
        // Duplicates are judged by equals, so registering the same handler twice keeps one entry.
        if (!codeInterceptorList.contains(netCode)) {
            codeInterceptorList.add(netCode)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val response = chain.proceed(request)
        val responseBody = response.body
        if (responseBody != null) {
            val mediaType: MediaType? = responseBody.contentType()
            val subType = mediaType?.toString() ?: return response
            if (!subType.contains("application/json")) return response
            try {
                // Only the first 4 KiB are peeked, so the real body stays unread. A longer body is
                // cut off and usually fails the brace check, so no handler sees it.
                val str = response.peekBody(4 * 1024).string().trim()
                if (str.startsWith("{") && str.endsWith("}")) {
                    val temp = JSONObject(str)
                    //处理全局code码
                    for (netCode in codeInterceptorList) {
                        if (netCode.intercept(request, temp)) break
                    }
                }
                return response
            } catch (ex: Throwable) {
                return response
            }
        }
        return response
    }

}
