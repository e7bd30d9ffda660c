package com.jz.common.keel.net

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
 * description 基础接口调用实现类
 */


@BaseUrlDec("https://api.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,        // 数据为空异常拦截器
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
    ReqEncryptInterceptor::class,             // 加密拦截器
    RespDecryptInterceptor::class,            // 解密拦截器
)
/**
 * This interface has the same base URL and interceptor chain as MApiOfCommon, plus
 * ReqEncryptInterceptor and RespDecryptInterceptor. Its two calls use the same paths as the plain
 * verification-code calls in MApiOfCommon. Which interface is used decides whether those
 * interceptors apply.
 */
interface MApiOfCommonEncrypt {


    /**
     * 发送验证码
     */
    @POST("service/auth/vcode")
    fun getVerificationCode(
        @Body bodyMap: Map<String, @JvmSuppressWildcards Any>
    ): Observable<RespRoot<Any>>

    /**
     * 核验验证码
     */
    @POST( "service/auth/vcode/verify")
    fun verifyVerificationCode(
        @Body bodyMap: Map<String, @JvmSuppressWildcards Any>
    ): Observable<RespRoot<Any>>


}
