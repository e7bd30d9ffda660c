/*
 * Declares, as a Retrofit interface, the HTTP calls that the work module's repositories make
 * against one base URL. Each call returns an RxJava Observable of RespRoot wrapping the typed
 * answer, and Retrofit sends the request only when that Observable is subscribed. Reads are GETs
 * with @Query values, and most writes POST a Map that is serialized as the JSON body. Calls share
 * no state and need no call order, so each one can be issued on its own. The section comments name
 * the repository that calls each group.
 */
package com.torlanex.workimpl.net

import com.jz.basic.network.annotation.InterceptorDec
import com.jz.common.net.interceptor.ApiGrayscaleTestInterceptor
import com.jz.common.net.interceptor.ApiTrackInterceptor
import com.jz.common.net.interceptor.RespSystemErrorInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToFormInterceptor
import com.jz.common.net.interceptor.SystemParamsFillToHeaderInterceptor
import com.torlanex.workimpl.bean.workerlist.WorkerDetailBean
import com.torlanex.workimpl.bean.dto.resp.ResumeDto
import com.torlanex.workimpl.ui.pending.PendingApplicationsBean
import com.google.gson.JsonElement
import com.jz.basic.network.annotation.BaseUrlDec
import com.jz.common.bean.JobExpireData
import com.jz.common.keel.model.dto.ListPack
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.MyRecruitRestBean
import com.torlanex.workimpl.bean.address.WorkExpectAddress
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.dto.resp.WorkerFlashResp
import com.torlanex.workimpl.bean.enterprisespecial.EnterpriseFreeContactConfig
import com.torlanex.workimpl.bean.enterprisespecial.EnterpriseSpecialConfig
import com.torlanex.workimpl.bean.findworkcard.ProficiencyListResult
import com.torlanex.workimpl.bean.findworkcard.SalaryUnitResult
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.bean.publishrecruit.StatusBean
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.subscribe.SubscribeWorkTypeBean
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.torlanex.workimpl.bean.workerlist.FlushFindWorkCardBean
import com.torlanex.workimpl.bean.workerlist.LookAndContactWorkerBean
import com.jz.common.bean.RecruitmentDetailImproveGuideBean
import com.torlanex.workimpl.bean.workerlist.SignUpDailyWorkerBean
import com.torlanex.workimpl.bean.workerlist.TopUsersWorkerListEntityResult
import com.torlanex.workimpl.bean.workerlist.WorkRefreshedBean
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.worklist.FindWorkNewRecruitTipsBean
import com.torlanex.workimpl.bean.worklist.InteractiveViewedMeBossBean
import com.torlanex.workimpl.bean.worklist.InteractiveViewedResumeBean
import com.torlanex.workimpl.bean.worklist.KingKongConfigResult
import com.torlanex.workimpl.bean.worklist.UninterestedReasonBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkerForMeRepo
import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.torlanex.workimpl.bean.worklist.PorcelainAreaConfigBean
import com.torlanex.workimpl.bean.worklist.StreamerConfigBean
import io.reactivex.Observable
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * The work module's calls behind its repositories (workrepo: written from the repositories'
 * callers; the first commit keeps none of these paths). Bodies are JSON maps; nulls are left out.
 */
@BaseUrlDec("https://mapi.service.example/")
@InterceptorDec(
    SystemParamsFillToHeaderInterceptor::class,
    SystemParamsFillToFormInterceptor::class,
    RespSystemErrorInterceptor::class,
    ApiTrackInterceptor::class,
    ApiGrayscaleTestInterceptor::class,
)
interface MApiOfWorkRepo {

    // ---- the worker's own card (WorkRepository)
    @GET("service/resume/proficiency")
    fun getProficiencyList(): Observable<RespRoot<ProficiencyListResult>>

    /**
     * Takes no parameters, so the answer depends only on the session that the header interceptor
     * fills in.
     */
    @GET("service/resume/salary-units")
    fun getSalaryUnits(): Observable<RespRoot<SalaryUnitResult>>

    /** 发布/修改找活名片: work types, cities and the labels given. */
    @POST("service/resume/update")
    fun updateWorkerInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<StatusBean>>

    /**
     * The answer type is Any?, so callers can only tell success from failure through RespRoot and
     * get no data back.
     */
    @POST("service/resume/introduce")
    fun publishWorkCardIntroduce(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /**
     * The GET here and the POST below share one path and the same AddressResult type. A caller can
     * read the list, edit it, and post the whole result back.
     */
    @GET("service/resume/expect-address")
    fun getWorkerExpectAddressList(): Observable<RespRoot<WorkExpectAddress.AddressResult>>

    /**
     * Sends the full AddressResult as the body, so whatever the caller posts replaces the list it
     * read.
     */
    @POST("service/resume/expect-address")
    fun postWorkerExpectAddressList(@Body result: WorkExpectAddress.AddressResult): Observable<RespRoot<Any?>>

    /**
     * The POST carries no body or fields; the interceptors supply the user's identity and system
     * parameters.
     */
    @POST("service/user/vip/upgrade")
    fun upgradeVip(): Observable<RespRoot<Any?>>

    /**
     * Returns the worker's own card together with the latest recruitment info in one
     * WorkerForMeRepo.
     */
    @GET("service/resume/self")
    fun getMyInfoAndLastJobInfo(): Observable<RespRoot<WorkerForMeRepo>>

    /**
     * Takes no parameters; the FlushFindWorkCardBean answer carries the outcome.
     */
    @POST("service/resume/flush")
    fun flushFindWorkCard(): Observable<RespRoot<FlushFindWorkCardBean>>

    // ---- the work type tree (WorkTypeRepository)
    @GET("service/util/work-type/tree")
    fun getWorkTypeTree(): Observable<RespRoot<ListPack<WorkTypeV2Po>>>

    /**
     * Hot work types come back as WorkTypeDto items, not the WorkTypeV2Po nodes of the tree call
     * above. Callers must handle the two types apart.
     */
    @GET("service/util/work-type/hot")
    fun getHotWorkTypes(): Observable<RespRoot<ListPack<WorkTypeDto>>>

    // ---- subscription (SubscribeRepository)
    @GET("service/jobs/subscribe/detail")
    fun getSubscribeDetail(): Observable<RespRoot<SubscribeWorkTypeBean>>

    /**
     * Posts the changed subscription as a map; the answer is Any?, so the caller re-reads
     * getSubscribeDetail to see the stored state.
     */
    @POST("service/jobs/subscribe/update")
    fun workSubscribeUpdate(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    // ---- enterprise zones (EnterpriseSpecialRepository)
    @POST("service/jobs/special/free-contact")
    fun getEnterpriseFreeContactConfig(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<EnterpriseFreeContactConfig>>

    /**
     * When specialId is null, Retrofit leaves the special_id query out of the URL entirely.
     */
    @GET("service/jobs/special/config")
    fun getEnterpriseSpecialConfigInfo(@Query("special_id") specialId: Long?): Observable<RespRoot<EnterpriseSpecialConfig>>

    /**
     * Same body-map pattern as the worker call below, but the answer is parsed as recruitments
     * (WorkListEntityResult).
     */
    @POST("service/jobs/special/jobs")
    fun getEnterpriseSpecialWorkInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkListEntityResult>>

    /**
     * Returns the zone's worker cards.
     */
    @POST("service/jobs/special/workers")
    fun getEnterpriseSpecialWorkerInfo(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkerListEntityResult>>

    // ---- interactions (InteractiveRepository): kind new-jobs, new-workers, viewed-me-workers, viewed-jobs
    @GET("service/interactive/{kind}")
    fun getInteractiveJobs(@Path("kind") kind: String, @Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<WorkListEntityResult>>

    /**
     * Shares its path template with getInteractiveJobs; only the kind segment differs. Gson parses
     * the answer as WorkerListEntityResult whatever kind is passed, so the caller must pass a kind
     * whose answer is worker cards.
     */
    @GET("service/interactive/{kind}")
    fun getInteractiveWorkers(@Path("kind") kind: String, @Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<WorkerListEntityResult>>

    /**
     * A fixed path, unlike the {kind} calls above; pages come back as a ListPack of
     * InteractiveViewedMeBossBean.
     */
    @GET("service/interactive/viewed-me-bosses")
    fun getInteractiveViewedMeBosses(@Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<ListPack<InteractiveViewedMeBossBean>>>

    /**
     * Same paging as the call above, with resume items instead of bosses.
     */
    @GET("service/interactive/viewed-resumes")
    fun getInteractiveViewedResumes(@Query("page") page: Int, @Query("page_size") pageSize: Int): Observable<RespRoot<ListPack<InteractiveViewedResumeBean>>>

    // ---- the find-work lists (WorkListRepository)
    @POST("service/jobs/list/nearby")
    fun getFindJobListFromNearby(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkListEntityResult>>

    /**
     * Posts the list's parameters as a map and gets back recruitments that callers insert into the
     * list.
     */
    @POST("service/jobs/list/ai-recommend")
    fun getAIRecommendJobForInsert(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkListEntityResult>>

    /**
     * companyId is a non-null Long, so this call always sends company_id.
     */
    @GET("service/jobs/company-list")
    fun getCompanyJobList(@Query("company_id") companyId: Long): Observable<RespRoot<WorkListEntityResult>>

    /** kind mix or newest */
    @POST("service/jobs/list/{kind}/new-count")
    fun getFindWorkNewRecruitCount(@Path("kind") kind: String, @Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<FindWorkNewRecruitTipsBean>>

    /**
     * type is a required Int query that selects which configuration comes back.
     */
    @GET("service/jobs/king-kong")
    fun getJobKingKongConfig(@Query("type") type: Int): Observable<RespRoot<KingKongConfigResult>>

    /**
     * Unlike the list calls, the answer is a ListPack of single WorkListEntity items rather than a
     * WorkListEntityResult page.
     */
    @POST("service/jobs/details")
    fun getJobsDetail(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<ListPack<WorkListEntity>>>

    /**
     * type picks the reason set. The chosen reasons then go out through submitUninterestedReason
     * below.
     */
    @GET("service/jobs/uninterested/reasons")
    fun getUninterestedDialogReasonList(@Query("type") type: Int): Observable<RespRoot<ListPack<UninterestedReasonBean>>>

    /**
     * The answer is Any?, so only RespRoot's status tells whether the reason was recorded.
     */
    @POST("service/jobs/uninterested")
    fun submitUninterestedReason(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /**
     * The refresh outcome is parsed as WorkerFlashResp, not as a job list.
     */
    @POST("service/jobs/refresh")
    fun refreshJobs(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkerFlashResp>>

    // ---- one's own recruitments (JobRepository, WorkerListRepository)
    @POST("service/jobs/delete")
    fun deletePublishedJob(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /**
     * Returns MyRecruitRestBean for the republished recruitment.
     */
    @POST("service/jobs/republish")
    fun jobRepublish(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<MyRecruitRestBean>>

    /**
     * The map carries the recruitment and its full-tag state; nothing comes back but RespRoot's
     * status.
     */
    @POST("service/jobs/full")
    fun setFullTagStatus(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /**
     * The answer is a raw JsonElement, which callers must parse themselves.
     */
    @POST("service/jobs/renewal")
    fun postJobRenewal(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<JsonElement>>

    /** One's recruitments whose status changed since last seen (expired, closed …), to tell the user once. */
    @GET("service/jobs/self-list-confirm")
    fun mySelfListConfirm(): Observable<RespRoot<ListPack<JobExpireData>>>

    /**
     * When uid is null, Retrofit omits the query and sends no uid.
     */
    @GET("service/jobs/latest-reviewed")
    fun getLatestReviewed(@Query("uid") uid: String?): Observable<RespRoot<WorkDetailRepo>>

    /**
     * Takes no parameters; returns today's refresh state as WorkRefreshedBean.
     */
    @GET("service/jobs/refreshed-today")
    fun getWorkRefreshed(): Observable<RespRoot<WorkRefreshedBean>>

    /**
     * The RecruitmentDetailImproveGuideBean answer tells the caller whether to show the
     * improve-guide dialog.
     */
    @GET("service/jobs/improve-guide")
    fun checkRecruitmentDetailImproveGuideDialog(): Observable<RespRoot<RecruitmentDetailImproveGuideBean>>

    /**
     * A count query with no parameters.
     */
    @GET("service/jobs/look-contact-num")
    fun getLookAndContactWorkerNum(): Observable<RespRoot<LookAndContactWorkerBean>>

    /**
     * Another parameterless count, for today's daily sign-ups.
     */
    @GET("service/jobs/sign-up-today")
    fun getTodaySignUpDailyNum(): Observable<RespRoot<SignUpDailyWorkerBean>>

    /**
     * The GET reads the quick-chat entries and the POST below sends one to the same path. Null pid
     * or pubType values are left out of the query.
     */
    @GET("service/jobs/fast-chat")
    fun getWorkDetailFastChatList(@Query("pid") pid: Long?, @Query("pub_type") pubType: String?): Observable<RespRoot<ListPack<WorkDetailInquireRepo>>>

    /**
     * Posts one quick-chat entry as a map; the answer is Any?.
     */
    @POST("service/jobs/fast-chat")
    fun postWorkDetailFastChat(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /**
     * Posts the filter map and gets TopUsersWorkerListEntityResult, not the plain worker list
     * type.
     */
    @POST("service/resume/top-users")
    fun getTopWorkers(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<TopUsersWorkerListEntityResult>>

    /**
     * Feedback on a pushed recruitment; the answer is Any?.
     */
    @POST("service/jobs/push-feedback")
    fun feedbackMagPushJob(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /**
     * Labels come back as a ListPack of WorkLabelsBean.
     */
    @POST("service/jobs/labels")
    fun getWorkLabels(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<ListPack<WorkLabelsBean>>>

    /**
     * Unlike the job version submitUninterestedReason, the answer type is the non-null Any.
     */
    @POST("service/resume/uninterested")
    fun submitWorkerUnReason(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any>>

    /**
     * Both the answer list and its wrapper are nullable, so callers must handle a null list as
     * well as an empty one.
     */
    @GET("service/resume/career-strength/not-complete")
    fun getNotCompleteCareerStrength(@Query("work_type_id") workTypeId: Long): Observable<RespRoot<List<CareerStrengthCompleteDto.CareerStrength>?>>

    /**
     * The config itself may be null in the answer.
     */
    @GET("service/jobs/list/streamer-config")
    fun getStreamerConfig(): Observable<RespRoot<StreamerConfigBean?>>

    /**
     * Either null query value is left out of the URL.
     */
    @GET("service/jobs/list/porcelain-config")
    fun getPorcelainAreaConfig(@Query("entrance") entrance: String?, @Query("module") module: String?): Observable<RespRoot<PorcelainAreaConfigBean>>

    /**
     * Posts a map and returns recruitments as a WorkListEntityResult page.
     */
    @POST("service/jobs/list/part-time-sector")
    fun getPartTimeJobKingKongWorkList(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<WorkListEntityResult>>

    /**
     * uid is non-null, so the query is always sent.
     */
    @GET("service/resume/detail")
    fun getWorkerDetail(@Query("uid") uid: String): Observable<RespRoot<WorkerDetailBean>>

    /**
     * Contacted workers come back as ResumeDto items in a ListPack.
     */
    @POST("service/jobs/contact-workers")
    fun getContactWorker(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<ListPack<ResumeDto>>>

    /**
     * A null id is left out of the query; the answer is a single PendingApplicationsBean.Item.
     */
    @GET("service/jobs/sign-up/pending")
    fun getApplicationsForId(@Query("id") id: Long?): Observable<RespRoot<PendingApplicationsBean.Item>>

    // ---- the publish page (PostJobViewmodel)
    /** Asks the backend to remind the user of an unfinished recruitment (kind 1 the backend's draft, 2 the phone's, 3 unfinished). */
    @POST("service/jobs/publish/inner-message")
    fun sendPostJobInnerMessage(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<Any?>>

    /** The backend's AI writes a recruitment's description (type 1 construction, 2 enterprise; work_types, address): answers description. */
    @POST("service/jobs/publish/ai-description")
    fun generateRecruitmentDescription(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<com.google.gson.JsonElement>>

    // ---- recommendations after a chat or an application (ChatRecommendListUtil)
    @POST("service/jobs/chat-recommend")
    fun getChatRecommendWorkData(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<com.torlanex.workimpl.bean.worklist.WorkListEntityResult>>

    /**
     * The worker-card counterpart of getChatRecommendWorkData, posting to the resume path instead
     * of the jobs path.
     */
    @POST("service/resume/chat-recommend")
    fun getChatRecommendWorkerData(@Body params: Map<String, @JvmSuppressWildcards Any>): Observable<RespRoot<com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult>>
}
