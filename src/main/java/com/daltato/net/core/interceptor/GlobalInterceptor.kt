package com.daltato.net.core.interceptor

import com.daltato.net.NetConfig
import com.daltato.net.core.NetHeaderFilter
import com.daltato.net.utils.HeaderCheckUtils
import com.daltato.net.utils.NetLogUtils
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Response

/**
 * 全局通用拦截器: puts NetConfig's global static and dynamic headers on every request (a header
 * the request already carries keeps its value), leaving out every name or value that
 * HeaderCheckUtils rejects, and moves a request that carries NetConfig.DYNAMIC_BASE_URL_HEADER_KEY
 * to that server (scheme, host and port; the path stays).
 */
class GlobalInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val url = request.url
        val filter = NetHeaderFilter(url.toString(), url.host, url.encodedPath, request.method)
        val global = LinkedHashMap<String, String>(NetConfig.getGlobalStaticHeaders())
        NetConfig.getGlobalDynamicHeaders(filter)?.let { global.putAll(it) }
        for ((name, value) in global) {
            if (!HeaderCheckUtils.checkName(name) || !HeaderCheckUtils.checkValue(value, name)) {
                NetLogUtils.printError("header dropped: $name")
                continue
            }
            if (request.header(name) == null) builder.header(name, value)
        }
        request.header(NetConfig.DYNAMIC_BASE_URL_HEADER_KEY)?.let { newBase ->
            builder.removeHeader(NetConfig.DYNAMIC_BASE_URL_HEADER_KEY)
            newBase.toHttpUrlOrNull()?.let { base ->
                builder.url(url.newBuilder().scheme(base.scheme).host(base.host).port(base.port).build())
            }
        }
        return chain.proceed(builder.build())
    }
}
