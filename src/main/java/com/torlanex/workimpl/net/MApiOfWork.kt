package com.torlanex.workimpl.net

import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.torlanex.workimpl.bean.subscribe.SubscribeRecommendWorkBean
import okhttp3.RequestBody
import com.torlanex.workimpl.bean.searchwork.SearchHotWordsBean
import com.torlanex.workimpl.bean.searchwork.SearchKeyWordsBean
import com.torlanex.workimpl.bean.searchwork.SearchGuessWordsResult
import com.jz.common.keel.model.dto.ListPack
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTendencyResp
import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.dto.resp.MarketingCardsForRecruiterDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitFreeBean
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitGuideTextBean
import com.torlanex.workimpl.bean.publishrecruit.MyPublishJobCountResult
import com.torlanex.workimpl.bean.publishrecruit.PublishDescribeBean
import com.torlanex.workimpl.bean.publishrecruit.PublishProperty
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitRemindInfo
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.StatusBean
import com.jz.common.utils.dialogqueue.CheckFactorNewGiftBean
import com.torlanex.workimpl.bean.dto.req.JobFavoriteReq
import com.torlanex.workimpl.bean.dto.req.RecruitSummaryReq
import com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.bean.workrelated.WorkWorkerFilterInfoLogs
import com.torlanex.workimpl.bean.workrelated.WorkWorkerFilterInfoResult
import io.reactivex.Observable
import com.torlanex.workimpl.bean.dto.resp.StickyRecruitmentResp
import com.torlanex.workimpl.bean.sticky.StickyCalculatePriceBean
import com.torlanex.workimpl.bean.sticky.StickyJobsResult
import com.torlanex.workimpl.bean.sticky.StickyResult
import com.torlanex.workimpl.bean.sticky.StickyWorkConfig
import com.google.gson.JsonElement
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.QueryMap
import com.torlanex.workimpl.ui.labelfilter.WorkFilterLabelsResult

/**
 * The work module's plain (not encrypted) API: recruitment lists and details, publishing, the
 * worker list. Request bodies are JSON; null parameters are left out of the maps.
 * (appwork: written from the repositories and view models that call it; the common layer's
 * interceptors fill in the session and system parameters, as on the common API.)
 */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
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
    ): Observable<RespRoot<WorkDetailRepo>>

    /** 发布招工 */
    @POST("service/jobs/publish")
    fun publishRecruitment(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<PublishRecruitmentResult>>

    /** 找工人列表 */
    @POST("service/resume/list")
    fun getFindWorkerList(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkerListEntityResult>>

    /** 仅企业可见提示 */
    @GET("service/jobs/enterprise/guide-text")
    fun getEnterpriseRecruitGuideText(@Query("work_type") workType: String): Observable<RespRoot<EnterpriseRecruitGuideTextBean>>

    /** 仅企业可见免费次数 */
    @GET("service/jobs/enterprise/free-num")
    fun getEnterpriseRecruitFreeNum(
        @Query("special_id") specialId: Int,
        @Query("work_type_lv1_id") workTypeLevel1Id: Long,
    ): Observable<RespRoot<EnterpriseRecruitFreeBean>>

    /** 完善招工标签 */
    @POST("service/jobs/properties")
    fun perfectWorkLabel(@Body publishProperty: PublishProperty): Observable<RespRoot<StatusBean>>

    /** 我的发布"未招满"数量 */
    @GET("service/jobs/mine/count")
    fun getMyPublishJobCount(): Observable<RespRoot<MyPublishJobCountResult>>

    /** 根据招工描述推荐的描述 */
    @POST("service/jobs/publish/describe")
    fun getPublishDescribe(@Body describe: PublishDescribeBean): Observable<RespRoot<PublishDescribeBean>>

    /** 发布招工后的通知开关 */
    @POST("service/jobs/publish/notification")
    fun pullNotificationForPublishRecruit(): Observable<RespRoot<Any>>

    /** 历史发布的工种 */
    @GET("service/jobs/publish/history-work-types")
    fun getHistoryPublish(): Observable<RespRoot<List<WorkTypeDto>>>

    /** 发布招工工种信息总结 */
    @GET("service/jobs/publish/remind")
    fun getPublishRecruitRemind(
        @Query("work_type") workType: String,
        @Query("pro_description") proDescription: String,
    ): Observable<RespRoot<PublishRecruitRemindInfo>>

    /** 找工人列表里给招工方的营销卡片 */
    @GET("service/jobs/marketing-cards")
    fun getMarketingCardsForRecruiter(): Observable<RespRoot<MarketingCardsForRecruiterDto.ListResp?>>

    /** 记录选择工种的蒙层提示已展示 */
    @POST("service/jobs/guide/select-work-type-tips")
    fun saveSelectWorkTypeDimTipsStatus(): Observable<RespRoot<Any>>

    /** 收藏/取消收藏招工: operator 1 collects, 0 drops. */
    @POST("service/jobs/{pid}/favorite")
    fun jobFavorite(@Path("pid") pid: String, @Body req: JobFavoriteReq): Observable<RespRoot<Any?>>

    /** 清空收藏的招工. */
    @POST("service/jobs/favorite/clear")
    fun jobFavoriteClear(): Observable<RespRoot<Any?>>

    /** 收藏/取消收藏工人: operator 1 collects, 0 drops. */
    @POST("service/resume/{uid}/favorite")
    fun workerFavorite(@Path("uid") uid: String, @Body req: JobFavoriteReq): Observable<RespRoot<JsonElement>>

    /** 清空收藏的工人. */
    @POST("service/resume/favorite/clear")
    fun workerFavoriteClear(): Observable<RespRoot<Any?>>

    /** 发布招工（B 方案第一步）: only the description; answers the work info it starts */
    @FormUrlEncoded
    @POST("service/jobs/publish/step-one")
    fun releaseRecruitment(@Field("pro_description") description: String): Observable<RespRoot<JsonElement?>>

    /** 清空/删除找工作浏览记录. */
    @POST("service/jobs/browse/clear")
    fun jobBrowsingHistoryClear(): Observable<RespRoot<Any?>>

    @POST("service/jobs/browse/{pid}/delete")
    fun jobBrowsingHistoryDelete(@Path("pid") pid: Long): Observable<RespRoot<Any?>>

    /** 清空/删除找人浏览记录. */
    @POST("service/resume/browse/clear")
    fun workerBrowsingHistoryClear(): Observable<RespRoot<Any?>>

    @POST("service/resume/browse/{uid}/delete")
    fun workerBrowsingHistoryDelete(@Path("uid") uid: String): Observable<RespRoot<Any?>>

    /** 可能合适的工人: worker cards fitting the recruitment's work types, its city first. */
    @GET("service/resume/possible")
    fun getPossibleWorkerData(@Query("pid") pid: String, @Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<WorkerListEntityResult>>

    /** 停止招聘（关闭自己的招工） */
    @POST("service/jobs/stop")
    fun stopEnterpriseWork(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<Any?>>

    /** 用 VIP 权益重新开启招工 (a paid service) */
    @FormUrlEncoded
    @POST("service/jobs/vip-open")
    fun openVipEnterpriseWork(@Field("pid") pid: String): Observable<RespRoot<Any?>>

    /** 保存列表筛选: the user's filters of a list (type 1 find work, 2 find worker), kept per scene (1 full time, 2 part time). */
    @POST("service/jobs/filter-info")
    fun saveFindWorkFilterInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /** 保存找工作筛选 (scene 1) */
    @POST("service/jobs/filter-info")
    fun saveFindWorkWorkerFilterInfo(@Body logs: WorkWorkerFilterInfoLogs): Observable<RespRoot<Any?>>

    /** 获取保存的筛选: the user's kept filters of the find-work (job) and find-worker (worker) lists; type 1 or 2 only that list's. */
    @GET("service/jobs/filter-info")
    fun getFindWorkWorkerFilterInfo(@Query("type") type: Int?): Observable<RespRoot<WorkWorkerFilterInfoResult?>>

    /** 用户项目类型: {"proj_type": 0 劳务, 1 常规项目, 2 区域项目}, which real-name prompts the user's project counts. */
    @get:GET("service/jobs/user-project-type")
    val userProjectType: Observable<RespRoot<JsonElement?>>

    /** 招工摘要: the fields asked of the recruitments asked (workrepo: from RecruitRepository). */
    @POST("service/jobs/summary")
    fun queryRecruitSummary(@Body req: RecruitSummaryReq): Observable<RespRoot<RecruitSummaryMap>>

    /** 新人礼包: whether the user of kind (scene) [kind] gets the newcomer gift pack now (workrepo: from checkFactorNewGift). */
    @GET("service/activity/new-gift/check")
    fun getCheckFactorNewGift(@Query("kind") kind: Int): Observable<RespRoot<CheckFactorNewGiftBean>>

    /** The gift pack's items and the user's standing. */
    @GET("service/activity/new-gift/info")
    fun getFactorNewGiftInfo(): Observable<RespRoot<CheckFactorNewGiftBean>>

    @POST("service/activity/new-gift/receive")
    fun receiveGiftBag(): Observable<RespRoot<Any>>

    /** The label groups of a filter page (page_entry: 1 enterprise zone, with enterprise_id; 2 find work; 3 search; 4 label search). */
    @GET("service/jobs/filter-labels")
    fun getFilterLabels(@QueryMap params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkFilterLabelsResult>>

    /** Work types the worker's resume would compete better in. */
    @GET("service/resume/competitive-work-type/suggestions")
    fun getResumeCompetitiveWorkTypeSuggestions(): Observable<RespRoot<ResumeCompetitiveWorkTypeSuggestionDto.ListResp?>>

    /** 工种搜索（增强）: work types matching [keyword] in the trades [area] ("1,2"), a page of [pageSize]. */
    @GET("service/worktype/tendency")
    fun queryWorkTypeTendency(
        @Query("page_size") pageSize: Int,
        @Query("page") page: Int,
        @Query("area") area: String,
        @Query("keyword") keyword: String,
    ): Observable<RespRoot<WorkTypeTendencyResp>>

    /** 搜索热词 of [type] (1 find work, 5 part-time). */
    @GET("service/jobs/search/hot-words")
    fun getHotWords(@Query("type") type: Int): Observable<RespRoot<ListPack<SearchHotWordsBean>>>

    /** 搜索关键词 with the suggestions each offers. */
    @GET("service/jobs/search/key-words")
    fun getSearchKeyWords(): Observable<RespRoot<List<SearchKeyWordsBean>>>

    /** 猜你想搜. */
    @GET("service/jobs/search/guess-words")
    fun getGuessWords(): Observable<RespRoot<SearchGuessWordsResult>>

    /** 订阅推荐: the work types recommended with those of [jobKey] ("1,2"). */
    @GET("service/jobs/subscribe/recommend")
    fun subscribeJobKeyRecommend(@Query("job_key") jobKey: String): Observable<RespRoot<SubscribeRecommendWorkBean>>

    /** 开启岗位推送: {"status": 1 on, 0 off}. */
    @POST("service/jobs/subscribe/push-status")
    fun subscribeOpenPush(@Body body: RequestBody): Observable<RespRoot<Any?>>

    /** 置顶套餐: the sticky packages on sale. */
    @get:GET("service/jobs/sticky/privileges")
    val stickyRecruitmentPrivileges: Observable<RespRoot<StickyRecruitmentResp>>

    /** 可置顶的招工: the user's recruitments (pid: that one first). */
    @POST("service/jobs/sticky/jobs")
    fun getStickyJobs(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<StickyJobsResult>>

    /** 置顶价格: pid, city_code, day_num, hour_num, discount, origin_price. */
    @POST("service/jobs/sticky/price")
    fun getStickyTallyPrice(@Body params: Map<String, @JvmSuppressWildcards Any?>): Observable<RespRoot<StickyCalculatePriceBean>>

    /** 置顶配置. */
    @GET("service/jobs/sticky/config")
    fun setStickyConfig(): Observable<RespRoot<StickyWorkConfig?>>

    /** 置顶/取消: pid, action ("online" with city_code, day_num, pre_start, use_annual; "offline"). */
    @POST("service/jobs/sticky")
    fun setSticky(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<StickyResult>>

    /** The detail page's points task (the 8-second scan): on when status is 1, for the versions in active_version (";"-separated, empty for all). */
    @GET("service/jobs/detail/integral-task-config")
    fun getIntegralTaskConfig(): Observable<RespRoot<com.torlanex.workimpl.bean.workdetail.WorkDetailIntegralConfig>>

    /** The work types behind a recruitment detail's search tag (id). */
    @GET("service/jobs/detail/tag-work-types")
    fun getWorkTypeId(@Query("id") id: String): Observable<RespRoot<com.torlanex.workimpl.bean.workdetail.WorkTypeIdResult>>

    /** 敏感词检测: words, scene; data {has_sensitive_words}. */
    @POST("service/util/sensitive-words/check")
    fun sensitiveWordCheck(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /** Whether changing an enterprise recruitment (pid) costs its rights now (the free changes used up). */
    @GET("service/jobs/enterprise/modify-pay")
    fun checkEnterpriseRecruitmentModifyPay(@Query("pid") pid: Long?): Observable<RespRoot<com.torlanex.workimpl.bean.dto.resp.EnterpriseRecruitmentModifyPayDto>>

    /** The first publication's free top: take it (1), book it (2) or give it up (3) for recruitment pid in city_code. */
    @POST("service/jobs/publish/free-top")
    fun publishOperationTop(@Body body: okhttp3.RequestBody): Observable<RespRoot<com.torlanex.workimpl.bean.publishrecruit.StatusBean>>

    /** 找活名片加急 (a paid service): sticks the worker's card in cities, or cancels it ("action"). */
    @POST("service/resume/sticky")
    fun workerSticks(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<com.torlanex.workimpl.bean.sticky.StickyWorkerResult?>>

    /** The signed-in user's card extras (expect_addr: the expected work places). */
    @GET("service/resume/user-info-extra")
    fun queryUserInfoExtra(): Observable<RespRoot<JsonElement?>>

    /** 群发炸弹的用户配置 (template, WeChat id, packages, age ranges). */
    @GET("service/jobs/mass-bomb/config")
    fun getMassBombUserConfig(): Observable<RespRoot<com.torlanex.workimpl.bean.massbomb.MassBombUserConfigBean>>

    /** Starts a mass message for the recruitment [pid] (a paid service; annual_consumed tells a package use). */
    @POST("service/jobs/{pid}/mass-bomb")
    fun createGroupMassBomb(@Path("pid") pid: String, @Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<JsonElement?>>

    /** An order's payment state. */
    @POST("service/payment/check-order")
    fun paymentCheckOrder(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<com.torlanex.workimpl.bean.massbomb.PaymentCheckOrderBean?>>

    // ---- the work detail page (WorkDetailInfoModel)
    /** 适合的工人: the workers fit for one's own recruitment. */
    @GET("service/resume/fit")
    fun getFitWorkerList(@Query("pid") pid: Long): Observable<RespRoot<WorkerListEntityResult>>

    /** 找工作小程序信息 (the common layer's call on this module's host). */
    @GET("service/util/find-job/mini-program")
    fun getMiniProgram(): Observable<RespRoot<com.jz.common.bean.MiniProgramBean>>

    /** Deletes one's own recruitment. */
    @FormUrlEncoded
    @POST("service/jobs/delete")
    fun deletePublishedJob(@Field("pid") pid: Long): Observable<RespRoot<Any?>>

    /** 我的订阅: the subscription's cities, work types and push status (the subscription list's filters). */
    @GET("service/jobs/subscribe/detail")
    fun getMySubscribeJob(): Observable<RespRoot<com.torlanex.workimpl.bean.subscribe.MySubscribeJobBean>>

    /** Turns the subscription's push on ({"status": 1}). */
    @POST("service/jobs/subscribe/push-status")
    fun setSubscribeJobStatus(@Body body: RequestBody): Observable<RespRoot<Any?>>
}
