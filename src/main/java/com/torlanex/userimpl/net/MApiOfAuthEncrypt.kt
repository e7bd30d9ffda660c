/*
 * Declares the login call on a service whose interceptor list equals MApiOfUser's plus
 * BusinessHeaderInterceptor, ReqEncryptInterceptor and RespDecryptInterceptor, so login requests
 * pass through those extra interceptors as well.
 */
package com.torlanex.userimpl.net

import com.torlanex.userimpl.ui.login.v2.LoginResultBean
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.BusinessHeaderInterceptor
import com.jz.common.net.interceptor.ReqEncryptInterceptor
import com.jz.common.net.interceptor.RespDecryptInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.POST

@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(
    SystemParamsFillToFormInterceptor::class,
    SystemParamsFillToHeaderInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
    BusinessHeaderInterceptor::class,
    ReqEncryptInterceptor::class, RespDecryptInterceptor::class,
)
interface MApiOfAuthEncrypt {

    /**
     * 登录
     */
    @POST(PathOfUser.AUTH_LOGIN)
    fun login(@Body map: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<LoginResultBean>>

}
