package com.torlanex.workimpl.repo

import com.google.gson.JsonElement
import com.jz.common.bean.JobExpireData
import com.jz.common.keel.model.dto.ListPack
import com.torlanex.workimpl.bean.workdetail.WorkDetailInquireRepo
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workerlist.FlushFindWorkCardBean
import com.torlanex.workimpl.bean.workerlist.LookAndContactWorkerBean
import com.jz.common.bean.RecruitmentDetailImproveGuideBean
import com.torlanex.workimpl.bean.workerlist.SignUpDailyWorkerBean
import com.torlanex.workimpl.bean.workerlist.TopUsersWorkerListEntityResult
import com.torlanex.workimpl.bean.workerlist.WorkRefreshedBean
import com.torlanex.workimpl.net.MApiOfWorkRepo
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.net.MApiOfWork
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The find-worker list (appwork: written from FindWorkerViewModel, FindWorkerV2ViewModel and
 * FindWorkerFragment, its callers). filters are sent as they are; null arguments are left out.
 */
object WorkerListRepository {

    fun getFindWorkerList(
        cityCode: String?,
        workTypeCode: String?,
        sort: Int?,
        userType: Int?,
        page: Int,
        pageSize: Int? = null,
        sessionId: String? = null,
        isRecord: Int? = null,
        pid: Int? = null,
        requestEmploymentType: Int? = null,
        filters: Map<String, String> = emptyMap(),
    ): Observable<RespRoot<WorkerListEntityResult>> {
        val params = mutableMapOf<String, Any>()
        cityCode?.let { params["city_code"] = it }
        workTypeCode?.let { params["work_type"] = it }
        sort?.let { params["sort"] = it }
        userType?.let { params["user_type"] = it }
        params["page"] = page
        pageSize?.let { params["page_size"] = it }
        sessionId?.let { params["session_id"] = it }
        isRecord?.let { params["is_record"] = it }
        pid?.let { params["pid"] = it }
        requestEmploymentType?.let { params["employment_type"] = it }
        params.putAll(filters)
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindWorkerList(params)
            .subscribeOn(Schedulers.io())
    }

    /** 可能合适的工人 for the recruitment pid (written from PossibleWorkerViewModel). */
    fun getPossibleWorkerData(pid: String, page: Int, pageSize: Int): Observable<RespRoot<WorkerListEntityResult>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getPossibleWorkerData(pid, page, pageSize)
            .subscribeOn(Schedulers.io())

    private val repoApi get() = ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)

    private fun params(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    /** One's recruitments whose status changed, to tell once (on the io scheduler). */
    val mySelfListConfirm: Observable<RespRoot<ListPack<JobExpireData>>>
        get() = repoApi.mySelfListConfirm().subscribeOn(Schedulers.io())

    /** Marks recruitment [pid] as full (status 0: stops recruiting). */
    fun setFullTagStatus(pid: String, status: Int): Observable<RespRoot<Any?>> =
        repoApi.setFullTagStatus(params("pid" to pid, "status" to status))

    /** Extends recruitment [pid]: {status, bean_num} (status 0: it takes beans). */
    fun postJobRenewal(pid: Long): Observable<RespRoot<JsonElement>> = repoApi.postJobRenewal(params("pid" to pid))

    /** The user's latest recruitment that passed review. */
    fun getLatestReviewed(uid: String?): Observable<RespRoot<WorkDetailRepo>> = repoApi.getLatestReviewed(uid).subscribeOn(Schedulers.io())

    /** Refreshes the user's worker card. */
    fun flushFindWorkCard(): Observable<RespRoot<FlushFindWorkCardBean>> = repoApi.flushFindWorkCard().subscribeOn(Schedulers.io())

    fun getWorkRefreshed(): Observable<RespRoot<WorkRefreshedBean>> = repoApi.getWorkRefreshed().subscribeOn(Schedulers.io())

    fun checkRecruitmentDetailImproveGuideDialog(): Observable<RespRoot<RecruitmentDetailImproveGuideBean>> = repoApi.checkRecruitmentDetailImproveGuideDialog()

    /** How many workers the user looked at and contacted, and recruitments to look at. */
    fun getLookAndContactWorkerNum(): Observable<RespRoot<LookAndContactWorkerBean>> =
        repoApi.getLookAndContactWorkerNum().subscribeOn(Schedulers.io())

    fun getTodaySignUpDailyNum(): Observable<RespRoot<SignUpDailyWorkerBean>> = repoApi.getTodaySignUpDailyNum().subscribeOn(Schedulers.io())

    /** The ready-made questions for recruitment [pid]. */
    fun getWorkDetailFastChatList(pid: Long?, pubType: String?): Observable<RespRoot<ListPack<WorkDetailInquireRepo>>> =
        repoApi.getWorkDetailFastChatList(pid, pubType)

    /** Sends ready-made question [id] about recruitment [pid]. */
    fun postWorkDetailFastChat(id: Long?, pid: Long?): Observable<RespRoot<Any?>> = repoApi.postWorkDetailFastChat(params("id" to id, "pid" to pid))

    /** The top workers fit for recruitment [pid] (page [page] of [pageSize]). */
    fun getHighQualityWorkerData(pid: Int, page: Int, pageSize: Int): Observable<RespRoot<TopUsersWorkerListEntityResult>> =
        repoApi.getTopWorkers(params("kind" to "high_quality", "pid" to pid, "page" to page, "page_size" to pageSize))

    /** The excellent construction workers of a work type and city. */
    fun getConstructionExcellentWorkerData(page: Int, pageSize: Int = 20, workType: String?, cityCode: String?): Observable<RespRoot<TopUsersWorkerListEntityResult>> =
        repoApi.getTopWorkers(params("kind" to "construction_excellent", "page" to page, "page_size" to pageSize, "work_type" to workType, "city_code" to cityCode))

    /** One's recruitments whose state changed since last seen, as the find-worker dialog queue reads them. */
    @JvmName("getMySelfListConfirmStatus")
    fun getMySelfListConfirm(): Observable<RespRoot<com.jz.common.bean.MyJobStatusBean>> = repoApi.mySelfListConfirm().subscribeOn(Schedulers.io())
        .map { RespRoot(it.code, it.msg, com.jz.common.bean.MyJobStatusBean().apply { list = it.data?.list }) }

    /** Workers like the one of a chat: the city, work type ids ("a,b") and the recruitment. */
    fun getChatRecommendWorkerData(cityCode: String?, tagId: String?, cantonId: Int?, startPage: Int, pageSize: Int): Observable<RespRoot<WorkerListEntityResult>> =
        repoApi.getChatRecommendWorkerData(listOf("city_code" to cityCode, "work_type" to tagId, "pid" to cantonId, "page" to startPage, "page_size" to pageSize)
            .mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
}
