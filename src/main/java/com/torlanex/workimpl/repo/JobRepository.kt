package com.torlanex.workimpl.repo

import com.torlanex.workimpl.bean.MyRecruitRestBean
import com.torlanex.workimpl.net.MApiOfWorkRepo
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

    /** Deletes one's recruitment [pid]. */
    fun deletePublishedJob(pid: Int): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).deletePublishedJob(mapOf("pid" to pid))

    /** Publishes one's closed recruitment [pid] again. */
    fun jobRepublish(pid: String): Observable<RespRoot<MyRecruitRestBean>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).jobRepublish(mapOf("pid" to pid))
}
