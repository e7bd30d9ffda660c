package com.torlanex.workimpl.repo

import com.google.gson.JsonElement
import com.torlanex.workimpl.bean.workerlist.WorkerDetailBean
import com.torlanex.workimpl.bean.dto.resp.ResumeDto
import com.torlanex.workimpl.ui.pending.PendingApplicationsBean
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.dto.req.JobFavoriteReq
import com.jz.common.keel.model.dto.ListPack
import com.torlanex.workimpl.bean.worklist.UninterestedReasonBean
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.net.MApiOfWorkRepo
import io.reactivex.Observable

/**
 * Calls on workers and records the user keeps (written from CollectionViewModel and
 * BrowsedViewModel). No scheduler is set here.
 */
class WorkerRepository {

    /** operator 1 collects the worker, 0 drops it. */
    fun workerFavorite(uid: String, operator: Int): Observable<RespRoot<JsonElement>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerFavorite(uid, JobFavoriteReq(operator))

    fun workerFavoriteClear(): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerFavoriteClear()

    fun workerBrowsingHistoryClear(): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerBrowsingHistoryClear()

    fun workerBrowsingHistoryDelete(uid: String): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerBrowsingHistoryDelete(uid)

    fun jobBrowsingHistoryClear(): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).jobBrowsingHistoryClear()

    fun jobBrowsingHistoryDelete(pid: Long): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).jobBrowsingHistoryDelete(pid)

    /** The reasons offered for "not interested" in a worker. */
    fun getWorkerUnInterReason(): Observable<RespRoot<ListPack<UninterestedReasonBean>>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).getUninterestedDialogReasonList(2)

    /** Marks worker [uid] not interesting, with the card's cities and work types and the reasons picked (nulls left out). */
    fun submitWorkerUnReason(
        uid: String, cityCodes: Any?, cityArr: Any?, workTypeCodes: Any?, workTypeNames: Any?, reasonIds: Any?, reasonWorkTypeIds: Any?,
    ): Observable<RespRoot<Any>> = ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).submitWorkerUnReason(listOf(
        "uid" to uid, "city_codes" to cityCodes, "city_arr" to cityArr, "work_type_codes" to workTypeCodes,
        "work_type_names" to workTypeNames, "reason_ids" to reasonIds, "reason_work_type_ids" to reasonWorkTypeIds,
    ).mapNotNull { (k, v) -> v?.let { k to it } }.toMap())

    /** The same from a chat: [reasonIds], isCancel 1 takes the mark back. */
    fun submitWorkerUnReasonOfMessage(uid: String, reasonIds: List<Int>, isCancel: Int): Observable<RespRoot<Any>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)
            .submitWorkerUnReason(mapOf("uid" to uid, "reason_ids" to reasonIds, "is_cancel" to isCancel, "scene" to "message"))

    /** A worker's card (resume) of user [uid]. */
    fun getWorkerDetail(uid: String): Observable<RespRoot<WorkerDetailBean>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).getWorkerDetail(uid)

    /** The workers who contacted recruitment [pid] ([type] 1 by phone or chat), a page of [pageSize]. */
    fun getContactWorker(pid: Long?, type: Int, page: Int, pageSize: Int): Observable<RespRoot<ListPack<ResumeDto>>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)
            .getContactWorker(listOf("pid" to pid, "type" to type, "page" to page, "page_size" to pageSize).mapNotNull { (k, v) -> v?.let { k to it } }.toMap())

    /** One application waiting for the recruiter's answer: [id]'s, or the first one without it (with the id of the next). */
    fun getApplicationsForId(id: Long? = null): Observable<RespRoot<PendingApplicationsBean.Item>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).getApplicationsForId(id)
}
