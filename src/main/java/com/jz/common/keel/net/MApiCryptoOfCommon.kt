/*
 * Declares Retrofit calls that each return an RxJava Observable of RespRoot<Any>, so callers get
 * the data untyped and must parse it themselves. The two annotations on the interface name the
 * base URL and the interceptors, including the request-encrypt and response-decrypt pair.
 */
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
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The common layer's calls whose bodies and answers travel encrypted (MApiOfCommon's interceptors
 * plus the encryption pair, as MApiOfCommonEncrypt).
 */
@BaseUrlDec("https://api.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
    ReqEncryptInterceptor::class,
    RespDecryptInterceptor::class,
)
interface MApiCryptoOfCommon {

    /** 获取跟进聊天的工作者 */
    @POST(PathOfCommon.GET_FOLLOW_CHAT_WORKER)
    fun getFollowChatWorker(@Body bodyMap: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /** 我看过的岗位记录, paged. */
    @GET(PathOfCommon.GET_MY_JOB_VIEW_RECORDS)
    fun getMyJTobViewRecords(@Query("pg") pg: Int, @Query("pagesize") pagesize: Int): Observable<RespRoot<Any>>
}
