/*
 * Declares seven endpoints that MApiOfUser also declares with the same PathOfUser constants, on a
 * service whose interceptor list is MApiOfUser's plus ReqEncryptInterceptor and
 * RespDecryptInterceptor. A caller picks the chain by the interface it builds. Paths, HTTP methods
 * and response types match, so switching interfaces changes only what the interceptors do to the
 * request and response.
 */
package com.torlanex.userimpl.net

import com.torlanex.userimpl.bean.QuestionListBean
import com.torlanex.userimpl.bean.QuestionResult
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
 * Unlike MApiOfAuthEncrypt, this list carries no BusinessHeaderInterceptor.
 */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(
    SystemParamsFillToFormInterceptor::class,
    SystemParamsFillToHeaderInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
    ReqEncryptInterceptor::class, RespDecryptInterceptor::class
)
interface MApiOfUserEncrypt {
    @POST(PathOfUser.ACCOUNT_CANCELLATION)
    fun accountCancellation(@Body paramsMap: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<Any>>

    /**
     * 改绑手机号，忘记密码加验证码
     * 找回账号 （修改手机号）
     */
    @POST(PathOfUser.FIND_ACCOUNT_CHANGE_PHONE)
    fun changePhone(@Body map: Map<String, String>): Observable<RespRoot<Any>>

    /**
     * 找回账号，提交手机号去获取问题
     */
    @POST(PathOfUser.FIND_ACCOUNT_QUESTION)
    fun findAccountQuestion(@Body map: HashMap<String, String>): Observable<RespRoot<QuestionListBean>>

    /**
     * 找回账号，刷新问题
     */
    @POST(PathOfUser.REFRESH_FIND_ACCOUNT_QUESTION)
    fun refreshFindAccountQuestion(@Body map: HashMap<String, String>): Observable<RespRoot<QuestionListBean>>

    /**
     * 找回账号，提交问题去校验找回账号
     */
    @POST(PathOfUser.FIND_ACCOUNT_VALIDATION)
    fun findAccountVerification(@Body map: HashMap<String, Any>): Observable<RespRoot<QuestionResult>>

    /**
     * 获取短信验证码
     * @param map
     * @return
     */
    @POST(PathOfUser.API_LOGIN_NOTE_CODE)
    fun getNoteCode(@Body map: HashMap<String?, Any?>?): Observable<RespRoot<Any>>

    /**
     * 更改手机号，老手机发送验证码
     * @param map
     * @return
     */
    @POST(PathOfUser.API_UPDATE_TELEPHONE_NEW)
    fun updateTelephoneNew(@Body map: HashMap<String?, Any?>?): Observable<RespRoot<Any>>

}
