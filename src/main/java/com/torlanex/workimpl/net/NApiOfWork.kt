package com.torlanex.workimpl.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.sticky.StickyWorkerConfigBean
import io.reactivex.Observable
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The work module's calls on the app's older API (form posts, paths without the service/ prefix),
 * as the work detail page and the worker's sticky page call them.
 */
@BaseUrlDec("https://api.app.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
)
interface NApiOfWork {

    /** 招满/招聘中: [status] 0 marks the recruitment [pid] full (is_full_tag 0), 1 hiring again. */
    @FormUrlEncoded
    @POST("jobs/full-tag")
    fun setFullTagStatus(@Field("pid") pid: String, @Field("status") status: Int): Observable<RespRoot<Any?>>

    /**
     * 加急置顶配置: the price and limits of sticking the user's card ([type] "worker") in the cities
     * [cityCode] (comma separated) for [day] days; [pid] 0 for the card.
     */
    @GET("resume/urgent-config")
    fun getUrgentConfig(
        @Query("type") type: String,
        @Query("city_code") cityCode: String,
        @Query("pid") pid: Int,
        @Query("day") day: Int,
    ): Observable<RespRoot<StickyWorkerConfigBean?>>
}
