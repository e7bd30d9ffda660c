package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.net.MApiOfWork
import io.reactivex.Observable

/**
 * Calls around one recruitment (appwork: written from WorkDetailInfoModel, its caller; the other
 * calls its users make are still to be written). No scheduler is set here: callers choose.
 */
object WorkRelatedRepository {

    /** 招工详情. Booleans go out as 1/0; nulls are left out. */
    fun getRecruitmentDetail(
        pid: String?,
        proCityCode: String?,
        proAddress: String?,
        workType: String?,
        showProperties: Boolean,
        extra: Any?,
        aiCallFree: Boolean?,
        pageType: Int?,
        objectId: String?,
        isRecord: Int?,
    ): Observable<RespRoot<WorkDetailRepo?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java).getRecruitmentDetail(
            pid, proCityCode, proAddress, workType, if (showProperties) 1 else 0,
            aiCallFree?.let { if (it) 1 else 0 }, pageType, objectId, isRecord,
        )
}
