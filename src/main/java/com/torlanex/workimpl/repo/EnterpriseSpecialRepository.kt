package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.enterprisespecial.EnterpriseFreeContactConfig
import com.torlanex.workimpl.bean.enterprisespecial.EnterpriseSpecialConfig
import com.torlanex.workimpl.bean.workerlist.WorkerListEntityResult
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.net.MApiOfWorkRepo
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/** The enterprise zones (企业专区) (workrepo: written from its callers); on the io scheduler, nulls left out. */
object EnterpriseSpecialRepository {

    private val api get() = ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)

    private fun params(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    /** How many zone recruitments of [workTypeIds] the user may contact free. */
    fun getEnterpriseFreeContactConfig(workTypeIds: List<Long>): Observable<RespRoot<EnterpriseFreeContactConfig>> =
        api.getEnterpriseFreeContactConfig(params("work_type_ids" to workTypeIds)).subscribeOn(Schedulers.io())

    fun getEnterpriseSpecialConfigInfo(specialId: Long?): Observable<RespRoot<EnterpriseSpecialConfig>> =
        api.getEnterpriseSpecialConfigInfo(specialId).subscribeOn(Schedulers.io())

    /** A page of the zone's recruitments; [type] 0 the zone's list, 1 those fit for a recruitment. */
    fun getEnterpriseSpecialWorkInfo(
        cityCode: String?, workType: String?, specialId: Long?, type: Int, page: Int, pageSize: Int, labelCode: String? = null,
    ): Observable<RespRoot<WorkListEntityResult>> = api.getEnterpriseSpecialWorkInfo(params(
        "city_code" to cityCode, "work_type" to workType, "special_id" to specialId, "type" to type,
        "page" to page, "page_size" to pageSize, "label_code" to labelCode,
    )).subscribeOn(Schedulers.io())

    /** A page of the zone's people; sort 1 default, 2 by distance; workUserType 1 senior, 2 intermediate. */
    fun getEnterpriseSpecialWorkerInfo(
        cityCode: String?, workType: String?, sort: Int?, workUserType: Int?, specialId: Long?, page: Int?, pageSize: Int?,
    ): Observable<RespRoot<WorkerListEntityResult>> = api.getEnterpriseSpecialWorkerInfo(params(
        "city_code" to cityCode, "work_type" to workType, "sort" to sort, "work_user_type" to workUserType,
        "special_id" to specialId, "page" to page, "page_size" to pageSize,
    )).subscribeOn(Schedulers.io())
}
