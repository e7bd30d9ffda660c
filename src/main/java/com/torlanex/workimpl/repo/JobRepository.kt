package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.dto.req.JobFavoriteReq
import com.torlanex.workimpl.net.MApiOfWork
import io.reactivex.Observable

/** Calls on recruitments the user keeps (written from CollectionViewModel). No scheduler is set here. */
class JobRepository {

    /** operator 1 collects the recruitment, 0 drops it. */
    fun jobFavorite(pid: String, operator: Int): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).jobFavorite(pid, JobFavoriteReq(operator))

    fun jobFavoriteClear(): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).jobFavoriteClear()
}
