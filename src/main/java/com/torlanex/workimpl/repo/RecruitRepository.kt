/*
 * Queries recruitment summaries for a set of ids, asking only for the job_free_times field, and
 * unpacks the response into a RecruitSummaryMap.
 */
package com.torlanex.workimpl.repo

import com.torlanex.workimpl.bean.dto.req.RecruitSummaryReq
import com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap
import com.torlanex.workimpl.net.MApiOfWork
import com.jz.basic.network.ApiManager
import com.jz.scaffold.extension.unpack

import io.reactivex.Observable

class RecruitRepository {
    /**
     * Null ids and duplicates are removed before sending, so [3, null, 3] goes out as [3]; a null
     * collection stays null in the request.
     */
    fun queryRecruitSummary(ids: Collection<Long?>?): Observable<RecruitSummaryMap> =
            ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                    .queryRecruitSummary(RecruitSummaryReq(
                            listOf("job_free_times"),
                            ids?.filterNotNull()?.distinct()?.toList(),
                    ))
                    .map { it.unpack() }
}
