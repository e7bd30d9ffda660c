package com.torlanex.workimpl.repo

import com.google.gson.JsonElement
import com.jz.common.keel.model.dto.ListPack
import com.torlanex.workimpl.bean.dto.resp.WorkerFlashResp
import com.torlanex.workimpl.bean.worklist.FindWorkNewRecruitTipsBean
import com.torlanex.workimpl.bean.worklist.KingKongConfigResult
import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.torlanex.workimpl.bean.worklist.PorcelainAreaConfigBean
import com.torlanex.workimpl.bean.worklist.StreamerConfigBean
import com.torlanex.workimpl.bean.worklist.UninterestedReasonBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.net.MApiOfWorkRepo
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.util.worklist.WorkListResp
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The find-work lists (appwork: written from FindWorkChildViewModel and PartTimeJobChildViewModel,
 * its callers). Only non-null arguments are sent; every call subscribes on the io scheduler.
 */
object WorkListRepository {

    private fun params(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromMix(
        city_code: String?,
        work_type_id: String?,
        label_code: String?,
        salary_filter: Long?,
        page: Int,
        page_size: Int? = null,
        sess_data: String? = null,
        type: Int? = null,
        is_new: Int? = null,
        is_record: Int? = null,
        act: Int? = null,
        longitude: String? = null,
        latitude: String? = null,
        recommend: Boolean? = null,
    ) = WorkListResp.of<WorkListEntityResult>(
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindJobListFromMix(params(
                "city_code" to city_code, "work_type" to work_type_id, "label_code" to label_code,
                "salary_filter" to salary_filter, "page" to page, "page_size" to page_size,
                "sess_data" to sess_data, "type" to type, "is_new" to is_new, "is_record" to is_record,
                "act" to act, "longitude" to longitude, "latitude" to latitude,
                "is_latest_recommend_account" to recommend?.let { if (it) 1 else 0 },
            ))
            .subscribeOn(Schedulers.io()))

    /** 找工作列表（综合） in the form the diverting page asks it: a page of pageSize with a sort id. */
    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromMix(
        city_code: String?,
        work_type_id: String?,
        label_code: String?,
        salary_filter: Long?,
        pageIndex: Int,
        pageSize: Int,
        sess_data: String?,
        sort_id: Int,
    ): Observable<RespRoot<WorkListEntityResult?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindJobListFromMix(params(
                "city_code" to city_code, "work_type" to work_type_id, "label_code" to label_code,
                "salary_filter" to salary_filter, "page" to pageIndex, "page_size" to pageSize,
                "sess_data" to sess_data, "sort_id" to sort_id,
            ))
            .subscribeOn(Schedulers.io())

    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromNewest(
        city_code: String?,
        work_type_id: String?,
        label_code: String?,
        salary_filter: Long?,
        page: Int,
        page_size: Int? = null,
        sess_data: String? = null,
        type: Int? = null,
        first_page_newest_time: Long? = null,
        create_time: Long? = null,
        longitude: String? = null,
        latitude: String? = null,
        recommend: Boolean? = null,
    ) = WorkListResp.of<WorkListEntityResult>(
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindJobListFromNewest(params(
                "city_code" to city_code, "work_type" to work_type_id, "label_code" to label_code,
                "salary_filter" to salary_filter, "page" to page, "page_size" to page_size,
                "sess_data" to sess_data, "type" to type, "first_page_newest_time" to first_page_newest_time,
                "create_time" to create_time, "longitude" to longitude, "latitude" to latitude,
                "is_latest_recommend_account" to recommend?.let { if (it) 1 else 0 },
            ))
            .subscribeOn(Schedulers.io()))

    /** Records that the select-work-type overlay was shown (the answer is not used). */
    fun saveSelectWorkTypeDimTipsStatus(): Observable<RespRoot<Any>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .saveSelectWorkTypeDimTipsStatus()
            .subscribeOn(Schedulers.io())

    /** Keeps one list's filter on the backend: type 1 find work, 2 find worker; scene 1 full time, 2 part time. */
    fun saveFindWorkFilterInfo(type: Int, cityCode: String?, workTypeId: String?, labelCode: String?, scene: Int): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .saveFindWorkFilterInfo(params(
                "scene" to scene,
                "filters" to listOf(params("type" to type, "city_code" to cityCode, "work_type" to workTypeId, "tag_code" to labelCode)),
            ))
            .subscribeOn(Schedulers.io())

    private val repoApi get() = ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)

    /** 附近的职位 around (longitude, latitude); callers name the recommendation switch recommend or is_latest_recommend_account. */
    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromNearby(
        work_type_id: String?,
        city_code: String?,
        longitude: Any?,
        latitude: Any?,
        label_code: String?,
        salary_filter: Long?,
        page: Int,
        page_size: Int? = null,
        source_type: Int? = null,
        recommend: Boolean? = null,
        is_latest_recommend_account: Boolean? = null,
    ): Observable<RespRoot<WorkListEntityResult>> = repoApi.getFindJobListFromNearby(params(
        "work_type" to work_type_id, "city_code" to city_code, "longitude" to longitude, "latitude" to latitude,
        "label_code" to label_code, "salary_filter" to salary_filter, "page" to page, "page_size" to page_size,
        "source_type" to source_type,
        "is_latest_recommend_account" to (recommend ?: is_latest_recommend_account)?.let { if (it) 1 else 0 },
    )).subscribeOn(Schedulers.io())

    /** Recruitments to insert after the one the user opened (intelligentPid, created at intelligentCreateTime). */
    fun getAIRecommendJobForInsert(cityCode: String?, workTypeId: String?, intelligentPid: Long?, intelligentCreateTime: Long?): Observable<RespRoot<WorkListEntityResult>> =
        repoApi.getAIRecommendJobForInsert(params(
            "city_code" to cityCode, "work_type" to workTypeId, "intelligent_pid" to intelligentPid, "intelligent_create_time" to intelligentCreateTime,
        )).subscribeOn(Schedulers.io())

    /** The recruitments one company publishes. */
    fun getCompanyJobList(companyId: Long): Observable<RespRoot<WorkListEntityResult>> =
        repoApi.getCompanyJobList(companyId).subscribeOn(Schedulers.io())

    /** New recruitments since [sessData] in the mix order; is_reset 1 starts counting again. */
    @Suppress("FunctionParameterNaming")
    fun getFindWorkNewRecruitCountFromMix(
        cityCode: String?, workTypeId: String?, sessData: String?, continuousExposureCnt: Int? = null, is_reset: Int? = null,
    ): Observable<RespRoot<FindWorkNewRecruitTipsBean>> = repoApi.getFindWorkNewRecruitCount("mix", params(
        "city_code" to cityCode, "work_type" to workTypeId, "sess_data" to sessData,
        "continuous_exposure_cnt" to continuousExposureCnt, "is_reset" to is_reset,
    )).subscribeOn(Schedulers.io())

    /** New recruitments since the first one shown (created at [firstNewestCreateTime]) in the newest order, as of [now] (seconds). */
    fun getFindWorkNewRecruitCountFromNewest(
        cityCode: String?, workTypeId: String?, labelCode: String?, sessData: String?, now: Long, firstNewestCreateTime: Long?,
    ): Observable<RespRoot<FindWorkNewRecruitTipsBean>> = repoApi.getFindWorkNewRecruitCount("newest", params(
        "city_code" to cityCode, "work_type" to workTypeId, "label_code" to labelCode, "sess_data" to sessData,
        "now" to now, "first_page_newest_time" to firstNewestCreateTime,
    )).subscribeOn(Schedulers.io())

    /** The list heads' icon rows (金刚位). */
    fun getJobKingKongConfig(type: Int): Observable<RespRoot<KingKongConfigResult>> =
        repoApi.getJobKingKongConfig(type).subscribeOn(Schedulers.io())

    /** The recruitments [pids], as list rows. */
    fun getJobsDetail(pids: List<Long>): Observable<RespRoot<ListPack<WorkListEntity>>> =
        repoApi.getJobsDetail(params("pids" to pids)).subscribeOn(Schedulers.io())

    /** The reasons offered for "not interested" in a recruitment. */
    fun getUninterestedDialogReasonList(): Observable<RespRoot<ListPack<UninterestedReasonBean>>> =
        repoApi.getUninterestedDialogReasonList(1).subscribeOn(Schedulers.io())

    /** Marks recruitment [pid] not interesting, for [reasonIds] (and the work types [workTypeIds]). */
    fun submitUninterestedReason(pid: Long, reasonIds: List<Int?>?, workTypeIds: List<Int?>?): Observable<RespRoot<Any?>> =
        repoApi.submitUninterestedReason(params("pid" to pid, "reason_ids" to reasonIds, "work_type_ids" to workTypeIds)).subscribeOn(Schedulers.io())

    /** Refreshes one's recruitment [pid] (isAnnual 1: with the annual benefit); needBuy 1 when it takes a paid refresh. */
    fun refreshJobs(pid: String, isAnnual: Int = 0): Observable<RespRoot<WorkerFlashResp>> =
        repoApi.refreshJobs(params("pid" to pid, "is_annual" to isAnnual)).subscribeOn(Schedulers.io())

    /** Changes the subscription: work types (ids "1,2"), cities, push periods and push status. */
    @Suppress("FunctionParameterNaming")
    fun workSubscribeUpdate(job_key: String, expect_addr: String, push_time: String, status: Int): Observable<RespRoot<Any?>> =
        repoApi.workSubscribeUpdate(params("job_key" to job_key, "expect_addr" to expect_addr, "push_time" to push_time, "status" to status))
            .subscribeOn(Schedulers.io())

    /** The career strengths of work type [workTypeId] the worker has not filled in. */
    fun getNotCompleteCareerStrength(workTypeId: Long): Observable<RespRoot<List<CareerStrengthCompleteDto.CareerStrength>?>> =
        repoApi.getNotCompleteCareerStrength(workTypeId).subscribeOn(Schedulers.io())

    /** The find-work list's tip banner settings. */
    fun getStreamerConfig(): Observable<RespRoot<StreamerConfigBean?>> =
        repoApi.getStreamerConfig().subscribeOn(Schedulers.io())

    /** The list head's porcelain area (瓷片区) of [entrance]/[module]. */
    fun getPorcelainAreaConfig(entrance: String?, module: String?): Observable<RespRoot<PorcelainAreaConfigBean>> =
        repoApi.getPorcelainAreaConfig(entrance, module).subscribeOn(Schedulers.io())

    /** The part-time recruitments of the sectors ("a,b") an icon of the part-time head names, in [cityCode]. */
    fun getPartTimeJobKingKongWorkList(sectors: String, cityCode: String?, page: Int): Observable<RespRoot<WorkListEntityResult>> =
        repoApi.getPartTimeJobKingKongWorkList(params("sectors" to sectors, "city_code" to cityCode, "page" to page))
            .subscribeOn(Schedulers.io())

    /** 找工作列表（综合） in the form the part-time list asks it (the recommendation switch by its field's name). */
    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromMix(
        city_code: String?, work_type_id: String?, label_code: String?, salary_filter: Long?, page: Int,
        sess_data: String?, act: Int?, longitude: String?, latitude: String?, is_latest_recommend_account: Boolean?,
    ) = getFindJobListFromMix(city_code, work_type_id, label_code, salary_filter, page, sess_data = sess_data, act = act,
        longitude = longitude, latitude = latitude, recommend = is_latest_recommend_account)

    /** 找工作列表（最新） in the form the part-time list asks it: the first page's time and the list's source. */
    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromNewest(
        city_code: String?, work_type_id: String?, label_code: String?, salary_filter: Long?, page: Int,
        sess_data: String?, work_top_sess_create_time: Long?, longitude: String?, latitude: String?,
        is_latest_recommend_account: Boolean?, source_type: Int?,
    ) = WorkListResp.of<WorkListEntityResult>(
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindJobListFromNewest(params(
                "city_code" to city_code, "work_type" to work_type_id, "label_code" to label_code,
                "salary_filter" to salary_filter, "page" to page, "sess_data" to sess_data,
                "work_top_sess_create_time" to work_top_sess_create_time, "longitude" to longitude, "latitude" to latitude,
                "is_latest_recommend_account" to is_latest_recommend_account?.let { if (it) 1 else 0 }, "source_type" to source_type,
            ))
            .subscribeOn(Schedulers.io()))

    /** Recruitments like the ones of a chat or an application: the city, work types ("a,b") and the chat's uid. */
    fun getChatRecommendWorkData(cityCode: String?, workCategory: String?, cantonId: Int?, startPage: Int, pageSize: Int): Observable<RespRoot<WorkListEntityResult>> =
        repoApi.getChatRecommendWorkData(params("city_code" to cityCode, "work_type" to workCategory, "uid" to cantonId, "page" to startPage, "page_size" to pageSize))
            .subscribeOn(Schedulers.io())
}
