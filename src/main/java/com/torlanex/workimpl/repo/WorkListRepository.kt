package com.torlanex.workimpl.repo

import com.jz.basic.network.ApiManager
import com.jz.scaffold.keel.bean.RespRoot
import com.torlanex.workimpl.bean.worklist.WorkListEntityResult
import com.torlanex.workimpl.net.MApiOfWork
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

/**
 * The find-work lists (appwork: written from FindWorkChildViewModel and PartTimeJobChildViewModel,
 * its callers). Only non-null arguments are sent; every call subscribes on the io scheduler.
 */
object WorkListRepository {

    private fun params(vararg pairs: Pair<String, Any?>): Map<String, Any> =
        pairs.mapNotNull { (k, v) -> v?.let { k to it } }.toMap()

    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromMix(
        city_code: String?,
        work_type_id: String?,
        label_code: String?,
        salary_filter: Long?,
        page: Int,
        page_size: Int? = null,
        sess_data: String? = null,
        type: Int? = null,
        is_new: Int? = null,
        is_record: Int? = null,
        act: Int? = null,
        longitude: String? = null,
        latitude: String? = null,
        recommend: Boolean? = null,
    ): Observable<RespRoot<WorkListEntityResult?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindJobListFromMix(params(
                "city_code" to city_code, "work_type" to work_type_id, "label_code" to label_code,
                "salary_filter" to salary_filter, "page" to page, "page_size" to page_size,
                "sess_data" to sess_data, "type" to type, "is_new" to is_new, "is_record" to is_record,
                "act" to act, "longitude" to longitude, "latitude" to latitude,
                "is_latest_recommend_account" to recommend?.let { if (it) 1 else 0 },
            ))
            .subscribeOn(Schedulers.io())

    /** 找工作列表（综合） in the form the diverting page asks it: a page of pageSize with a sort id. */
    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromMix(
        city_code: String?,
        work_type_id: String?,
        label_code: String?,
        salary_filter: Long?,
        pageIndex: Int,
        pageSize: Int,
        sess_data: String?,
        sort_id: Int,
    ): Observable<RespRoot<WorkListEntityResult?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindJobListFromMix(params(
                "city_code" to city_code, "work_type" to work_type_id, "label_code" to label_code,
                "salary_filter" to salary_filter, "page" to pageIndex, "page_size" to pageSize,
                "sess_data" to sess_data, "sort_id" to sort_id,
            ))
            .subscribeOn(Schedulers.io())

    @Suppress("FunctionParameterNaming")
    fun getFindJobListFromNewest(
        city_code: String?,
        work_type_id: String?,
        label_code: String?,
        salary_filter: Long?,
        page: Int,
        page_size: Int? = null,
        sess_data: String? = null,
        type: Int? = null,
        first_page_newest_time: Long? = null,
        create_time: Long? = null,
        longitude: String? = null,
        latitude: String? = null,
        recommend: Boolean? = null,
    ): Observable<RespRoot<WorkListEntityResult?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getFindJobListFromNewest(params(
                "city_code" to city_code, "work_type" to work_type_id, "label_code" to label_code,
                "salary_filter" to salary_filter, "page" to page, "page_size" to page_size,
                "sess_data" to sess_data, "type" to type, "first_page_newest_time" to first_page_newest_time,
                "create_time" to create_time, "longitude" to longitude, "latitude" to latitude,
                "is_latest_recommend_account" to recommend?.let { if (it) 1 else 0 },
            ))
            .subscribeOn(Schedulers.io())

    /** Records that the select-work-type overlay was shown (the answer is not used). */
    fun saveSelectWorkTypeDimTipsStatus(): Observable<RespRoot<Any>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .saveSelectWorkTypeDimTipsStatus()
            .subscribeOn(Schedulers.io())

    /** Keeps one list's filter on the backend: type 1 find work, 2 find worker; scene 1 full time, 2 part time. */
    fun saveFindWorkFilterInfo(type: Int, cityCode: String?, workTypeId: String?, labelCode: String?, scene: Int): Observable<RespRoot<Any?>> =
        ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .saveFindWorkFilterInfo(params(
                "scene" to scene,
                "filters" to listOf(params("type" to type, "city_code" to cityCode, "work_type" to workTypeId, "tag_code" to labelCode)),
            ))
            .subscribeOn(Schedulers.io())
}
