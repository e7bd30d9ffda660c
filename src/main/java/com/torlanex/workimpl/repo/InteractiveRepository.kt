/*
 * Six list requests for the interactions page, in a class that holds no state. Each method fetches
 * the annotated service, passes page and pageSize through unchanged and subscribes on the io
 * scheduler, so the caller picks the observing thread. Four methods share two endpoints, told
 * apart by a fixed path key.
 */
package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.common.keel.model.dto.ListPack
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.InteractiveViewedMeBossBean
import com.torlanex.workimpl.bean.worklist.InteractiveViewedResumeBean
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.net.MApiOfWorkRepo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The interactions page's lists (新岗位/新牛人, 看过我, 我看过) (workrepo: written from InteractiveViewModel); on the io scheduler. */
class InteractiveRepository {

    /**
     * A getter, not a stored field, so the service is looked up again on every call.
     */
    private val api get() = ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)

    /**
     * The key "new-jobs" or "viewed-jobs" picks the list; a misspelt key still compiles.
     */
    fun getInteractiveNewJobs(page: Int, pageSize: Int): Observable<RespRoot<WorkListEntityResult>> =
        api.getInteractiveJobs("new-jobs", page, pageSize).subscribeOn(Schedulers.io())

    fun getInteractiveViewedJobs(page: Int, pageSize: Int): Observable<RespRoot<WorkListEntityResult>> =
        api.getInteractiveJobs("viewed-jobs", page, pageSize).subscribeOn(Schedulers.io())

    /**
     * Same pattern for workers: the key picks new workers or workers who viewed the user.
     */
    fun getInteractiveNewWorkers(page: Int, pageSize: Int): Observable<RespRoot<WorkerListEntityResult>> =
        api.getInteractiveWorkers("new-workers", page, pageSize).subscribeOn(Schedulers.io())

    fun getInteractiveViewedMeWorkers(page: Int, pageSize: Int): Observable<RespRoot<WorkerListEntityResult>> =
        api.getInteractiveWorkers("viewed-me-workers", page, pageSize).subscribeOn(Schedulers.io())

    /**
     * These two lists have their own endpoints and come back wrapped in ListPack.
     */
    fun getInteractiveViewedMeBosses(page: Int, pageSize: Int): Observable<RespRoot<ListPack<InteractiveViewedMeBossBean>>> =
        api.getInteractiveViewedMeBosses(page, pageSize).subscribeOn(Schedulers.io())

    fun getInteractiveViewedResumes(page: Int, pageSize: Int): Observable<RespRoot<ListPack<InteractiveViewedResumeBean>>> =
        api.getInteractiveViewedResumes(page, pageSize).subscribeOn(Schedulers.io())
}
