package com.torlanex.workimpl.repo

import com.torlanex.workimpl.bean.worklist.WorkerForMeRepo
import com.torlanex.workimpl.net.MApiOfWorkRepo
import io.reactivex.android.schedulers.AndroidSchedulers
import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.bean.workrelated.WorkWorkerFilterInfoLogs
import com.torlanex.workimpl.bean.workrelated.WorkWorkerFilterInfoResult
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * Calls around one recruitment (appwork: written from WorkDetailInfoModel, its caller; the other
 * calls its users make are still to be written). No scheduler is set here: callers choose.
 */
object WorkRelatedRepository {

    /**
     * 招工详情. Booleans go out as 1/0; nulls are left out. Callers name the two flags after the
     * pid's place (5th, 6th) in their own words: show_properties, isShowProjectSalary, jobDest,
     * isEdit, preview, includeSkillTag, withPosterInfo are [showProperties]; isWorkTypeSalary,
     * isCopy, fromInvitationLetter, includeProp, withWorkCity are [extra]; jobId is [pid],
     * jobStatus [workType], source [isRecord].
     */
    fun getRecruitmentDetail(
        pid: String? = null,
        proCityCode: String? = null,
        proAddress: String? = null,
        workType: String? = null,
        showProperties: Boolean? = null,
        extra: Any? = null,
        aiCallFree: Boolean? = null,
        pageType: Int? = null,
        objectId: String? = null,
        isRecord: Int? = null,
        jobId: String? = null, jobStatus: String? = null, source: Int? = null,
        show_properties: Boolean? = null, isShowProjectSalary: Boolean? = null, jobDest: Boolean? = null, isEdit: Boolean? = null,
        preview: Boolean? = null, includeSkillTag: Boolean? = null, withPosterInfo: Boolean? = null,
        isWorkTypeSalary: Boolean? = null, isCopy: Boolean? = null, fromInvitationLetter: Boolean? = null,
        includeProp: Boolean? = null, withWorkCity: Boolean? = null,
    ): Observable<RespRoot<WorkDetailRepo>> {
        val show = showProperties ?: show_properties ?: isShowProjectSalary ?: jobDest ?: isEdit ?: preview ?: includeSkillTag ?: withPosterInfo
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java).getRecruitmentDetail(
            pid ?: jobId, proCityCode, proAddress, workType ?: jobStatus, show?.let { if (it) 1 else 0 },
            aiCallFree?.let { if (it) 1 else 0 }, pageType, objectId, isRecord ?: source,
        )
    }

    /** Keeps the user's find-work filters on the backend (on the io scheduler: callers only subscribe). */
    fun saveFindWorkWorkerFilterInfo(logs: WorkWorkerFilterInfoLogs): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).saveFindWorkWorkerFilterInfo(logs).subscribeOn(Schedulers.io())

    /** The filters the backend kept for the user (type 1 find work, 2 find worker, null both), on the io scheduler. */
    fun getFindWorkWorkerFilterInfo(type: Int?): Observable<RespRoot<WorkWorkerFilterInfoResult?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).getFindWorkWorkerFilterInfo(type).subscribeOn(Schedulers.io())

    /** The user's own worker card (on the io scheduler, answered on the main thread). */
    fun getMyInfoAndLastJobInfo(): Observable<RespRoot<WorkerForMeRepo>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java).getMyInfoAndLastJobInfo()
            .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

    /** Tells the backend the pushed urgent recruitment was shown ([params]: pid). */
    fun feedbackMagPushJob(params: Map<String, Any?>): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)
            .feedbackMagPushJob(params.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()).subscribeOn(Schedulers.io())
}
