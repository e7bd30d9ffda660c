package com.jz.common.net.interceptor

import com.daltato.net.NetConfig
import com.daltato.net.core.interceptor.GlobalInterceptor
import com.jz.basic.log.LogProxy
import com.jz.common.net.ApiGrayscaleTester
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException

/** Puts the app's system parameters (NetConfig's global headers: user, token, version, device …) on the request's headers. */
class SystemParamsFillToHeaderInterceptor : Interceptor by GlobalInterceptor()

/** Puts the app's static system parameters into a form body as fields (a field the form already has keeps its value). */
class SystemParamsFillToFormInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val form = request.body as? FormBody ?: return chain.proceed(request)
        val names = (0 until form.size).map { form.name(it) }.toSet()
        val filled = FormBody.Builder().apply {
            (0 until form.size).forEach { addEncoded(form.encodedName(it), form.encodedValue(it)) }
            NetConfig.getGlobalStaticHeaders().filterKeys { it !in names }.forEach { (k, v) -> add(k, v) }
        }.build()
        return chain.proceed(request.newBuilder().method(request.method, filled).build())
    }
}

/** 数据为空异常拦截器: a successful answer without a body is a system error, not an empty result. */
class RespSystemErrorInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val response = chain.proceed(chain.request())
        if (response.isSuccessful && response.body?.contentLength() == 0L) {
            response.close()
            throw IOException("empty answer: ${chain.request().url.encodedPath}")
        }
        return response
    }
}

/** Logs each call of the common layer's APIs with its duration and HTTP code. */
class ApiTrackInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val start = System.currentTimeMillis()
        val response = chain.proceed(chain.request())
        LogProxy.instance().i("ApiTrack", "${chain.request().url.encodedPath} ${response.code} ${System.currentTimeMillis() - start}ms")
        return response
    }
}

/** Puts the grayscale routing headers of ApiGrayscaleTester on the request (null values sent empty). */
class ApiGrayscaleTestInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val builder = chain.request().newBuilder()
        ApiGrayscaleTester.getInstance().headers().forEach { (k, v) -> builder.header(k, v ?: "") }
        return chain.proceed(builder.build())
    }
}
