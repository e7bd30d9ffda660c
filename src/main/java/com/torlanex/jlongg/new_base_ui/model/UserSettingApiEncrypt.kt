/*
 * Declares a Retrofit service that has one POST call, account cancellation, and returns an RxJava
 * Observable of RespRoot. The service does not set its base URL or interceptors in code. These
 * come from class annotations, which must be read by whatever builds the service.
 */
package com.torlanex.jlongg.new_base_ui.model

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.ReqEncryptInterceptor
import com.jz.common.net.interceptor.RespDecryptInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The interceptor classes are listed in a fixed order. They include request-encrypt and
 * response-decrypt classes, so bodies for this endpoint are not sent as plain form or JSON by this
 * interface alone.
 */
@BaseUrlDec("https://mapi.app.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
    ReqEncryptInterceptor::class,
    RespDecryptInterceptor::class
)
interface UserSettingApiEncrypt {

    /**
     * The body defaults to an empty map, so callers may invoke this with no arguments.
     */
    @POST("service/auth/account/cancellation")
    fun accountCancellation(@Body map: Map<String, @JvmSuppressWildcards Any> = emptyMap()): Observable<RespRoot<Any>>
}
