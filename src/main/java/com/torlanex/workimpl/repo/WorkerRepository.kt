package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.dto.req.JobFavoriteReq
import com.torlanex.workimpl.net.MApiOfWork
import io.reactivex.Observable

/**
 * Calls on workers and records the user keeps (written from CollectionViewModel and
 * BrowsedViewModel). No scheduler is set here.
 */
class WorkerRepository {

    /** operator 1 collects the worker, 0 drops it. */
    fun workerFavorite(uid: Long, operator: Int): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerFavorite(uid, JobFavoriteReq(operator))

    fun workerFavoriteClear(): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerFavoriteClear()

    fun workerBrowsingHistoryClear(): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerBrowsingHistoryClear()

    fun workerBrowsingHistoryDelete(uid: Long): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).workerBrowsingHistoryDelete(uid)

    fun jobBrowsingHistoryClear(): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).jobBrowsingHistoryClear()

    fun jobBrowsingHistoryDelete(pid: Long): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).jobBrowsingHistoryDelete(pid)
}
