package com.torlanex.workimpl.repo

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
}
