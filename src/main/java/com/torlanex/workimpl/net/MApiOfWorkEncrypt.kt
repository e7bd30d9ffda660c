package com.torlanex.workimpl.net

import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.common.net.interceptor.ReqEncryptInterceptor
import com.jz.common.net.interceptor.RespDecryptInterceptor
import com.torlanex.workimpl.bean.worklist.NewMessageWorkListEntity
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.workerlist.WorkerBrowsingHistoryResult
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The work module's calls whose answers are the user's own (search, collections, browsing records). Written from the
 * view models that call it; the common layer's interceptors fill in the session and encrypt, as on the common API.
 */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
    ReqEncryptInterceptor::class,
    RespDecryptInterceptor::class,
)
interface MApiOfWorkEncrypt {

    /** 搜索招工: search_text, city_code (comma list), work_type, sort, pg, pagesize. */
    @POST("service/jobs/search")
    fun searchWork(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkListEntityResult?>>

    /** 我收藏的招工. */
    @GET("service/jobs/favorite/list")
    fun getMyCollectJob(@Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<WorkListEntityResult>>

    /** 我收藏的工人. */
    @GET("service/resume/favorite/list")
    fun getMyCollectWorker(@Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<WorkerListEntityResult>>

    /** 找工作浏览记录: the recruitments the user opened, last opened first. */
    @GET("service/jobs/browse/list")
    fun jobBrowsingHistoryList(@Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<WorkListEntityResult>>

    /** 找人浏览记录. */
    @GET("service/resume/browse/list")
    fun workerBrowsingHistoryList(@Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<WorkerBrowsingHistoryResult>>

    /** 新消息招工: the recruitments pushed to the user as new-work messages, as they stand now. */
    @GET("service/jobs/new-work-message")
    fun refreshNewWorkMessage(): Observable<RespRoot<NewMessageWorkListEntity>>

    /** A recruitment's detail by its [JobDetailReq] (the sticky page, the chat's recruitment card). */
    @POST("service/jobs/detail")
    fun getRecruitmentDetail(@Body req: com.torlanex.workimpl.bean.dto.req.JobDetailReq): Observable<RespRoot<com.torlanex.workimpl.bean.workdetail.WorkDetailRepo>>

    /** The next recruitment the detail page swipes to after current_pid. */
    @POST("service/jobs/detail/recommend")
    fun getRecommendWorkDetail(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<com.torlanex.workimpl.bean.workdetail.WorkDetailRepo>>

    /** The mix list as the detail page's recommendations ask it: city, work types, session data, page, page size, type, from (2 the detail, 9 the others' pages). */
    @retrofit2.http.FormUrlEncoded
    @POST("service/jobs/list/mix")
    fun getFindJobListFromMix(
        @retrofit2.http.Field("city_code") cityCode: String?,
        @retrofit2.http.Field("work_type") workType: String?,
        @retrofit2.http.Field("sess_data") sessData: String?,
        @retrofit2.http.Field("page") page: Int,
        @retrofit2.http.Field("page_size") pageSize: Int?,
        @retrofit2.http.Field("type") type: Int,
        @retrofit2.http.Field("from") from: Int,
    ): Observable<RespRoot<WorkListEntityResult>>

    /** 订阅招工信息: the recruitments of the user's subscription, page by page; [city] (codes) and [jobKey] (work type ids), comma lists, narrow it ("" all subscribed). */
    @retrofit2.http.FormUrlEncoded
    @POST("service/jobs/subscribe/list")
    fun getSubscribeJobList(
        @retrofit2.http.Field("page") page: Int,
        @retrofit2.http.Field("city") city: String,
        @retrofit2.http.Field("job_key") jobKey: String,
        @retrofit2.http.Field("page_size") pageSize: Int,
    ): Observable<RespRoot<WorkListEntityResult>>
}
