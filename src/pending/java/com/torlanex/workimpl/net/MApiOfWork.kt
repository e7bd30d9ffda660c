package com.torlanex.workimpl.net

import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.dto.req.RecruitSummaryReq
import com.torlanex.workimpl.bean.dto.resp.MarketingCardsForRecruiterDto
import com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query

/**
 * The work module's plain (not encrypted) API: recruitment lists and details, publishing, the
 * worker list. Request bodies are JSON; null parameters are left out of the maps.
 * (appwork: written from the repositories and view models that call it.)
 */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(
    SystemParamsFillToFormInterceptor::class,
    SystemParamsFillToHeaderInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
)
interface MApiOfWork {

    /** 找工作列表（综合）: live recruitments first, then newest. */
    @POST("service/jobs/list/mix")
    fun getFindJobListFromMix(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkListEntityResult?>>

    /** 找工作列表（最新）: newest first. */
    @POST("service/jobs/list/newest")
    fun getFindJobListFromNewest(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkListEntityResult?>>

    /** 招工详情 */
    @GET("service/jobs/detail")
    fun getRecruitmentDetail(
        @Query("pid") pid: String?,
        @Query("pro_city_code") proCityCode: String?,
        @Query("pro_address") proAddress: String?,
        @Query("work_type") workType: String?,
        @Query("show_properties") showProperties: Int?,
        @Query("ai_call_free") aiCallFree: Int?,
        @Query("page_type") pageType: Int?,
        @Query("object_id") objectId: String?,
        @Query("is_record") isRecord: Int?,
    ): Observable<RespRoot<WorkDetailRepo?>>

    /** 发布招工 */
    @POST("service/jobs/publish")
    fun publishRecruitment(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<PublishRecruitmentResult>>

    /** 找工人列表 */
    @POST("service/resume/list")
    fun getFindWorkerList(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkerListEntityResult>>

    /** 招工信息汇总（如免费联系次数） */
    @POST("service/jobs/summary")
    fun queryRecruitSummary(@Body req: RecruitSummaryReq): Observable<RespRoot<RecruitSummaryMap>>

    /** 找工人列表里给招工方的营销卡片 */
    @GET("service/jobs/marketing-cards")
    fun getMarketingCardsForRecruiter(): Observable<RespRoot<MarketingCardsForRecruiterDto.ListResp?>>
}
