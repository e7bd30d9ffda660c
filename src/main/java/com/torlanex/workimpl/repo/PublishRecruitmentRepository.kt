/*
 * Wraps work-API calls used when publishing a recruitment, mostly each returning the API's
 * Observable subscribed on the io scheduler. The publish call first turns its optional fields into
 * a request map that keeps only the non-null values. getPublishDescribe never errors to the
 * caller: on any failure or after 3 seconds it emits the bean it was given. getHistoryPublishData
 * adds no scheduler, so it runs where the caller subscribes. getWorkLabels works the same way as
 * the publish map, dropping the query keys whose value is null, and maps a missing list to an
 * empty one.
 */
package com.torlanex.workimpl.repo

import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.net.MApiOfWorkRepo
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitFreeBean
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitGuideTextBean
import com.torlanex.workimpl.bean.publishrecruit.MyPublishJobCountResult
import com.torlanex.workimpl.bean.publishrecruit.PublishDescribeBean
import com.torlanex.workimpl.bean.publishrecruit.PublishProperty
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitRemindInfo
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.StatusBean
import com.torlanex.workimpl.net.MApiOfWork
import com.jz.basic.network.ApiManager
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.keel.bean.RespRoot

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

object PublishRecruitmentRepository {


    /**
     * Only arguments that are not null go into the request map, under the same snake_case key,
     * except checkParams, which is sent as only_check_params. For example, passing only telphone
     * and id gives a two-entry map.
     */
    @Suppress("LocalVariableName")
    fun publishRecruitment(
        pro_description: String? = null,
        telphone: String? = null,
        linkman_name: String? = null,
        address_code: String? = null,
        address: String? = null,
        work_type: String? = null,
        vcode: Int? = null,
        pro_location: String? = null,
        lbs_city_code: String? = null,
        publish_type: Int? = null,
        work_type_properties: String? = null,
        id: Int? = null,
        checkParams: Int? = null,
    ): Observable<RespRoot<PublishRecruitmentResult>> {
        val map = mutableMapOf<String, Any>().apply {
            pro_description?.let {
                put("pro_description", it)
            }
            telphone?.let {
                put("telphone", it)
            }
            linkman_name?.let {
                put("linkman_name", it)
            }
            address_code?.let {
                put("address_code", it)
            }
            address?.let {
                put("address", it)
            }
            work_type?.let {
                put("work_type", it)
            }
            vcode?.let {
                put("vcode", it)
            }
            pro_location?.let {
                put("pro_location", it)
            }
            lbs_city_code?.let {
                put("lbs_city_code", it)
            }
            publish_type?.let {
                put("publish_type", it)
            }
            work_type_properties?.let {
                put("work_type_properties", it)
            }
            id?.let {
                put("id", it)
            }
            checkParams?.let {
                put("only_check_params", it)
            }
        }
        // Goes to the map overload, which adds the io scheduler.
        return publishRecruitment(map)
    }

    /**
     * Sends the map as given (null values left out), with no renaming of keys.
     */
    fun publishRecruitment(map: Map<String, Any?>): Observable<RespRoot<PublishRecruitmentResult>> {
        // Because values that are null are filtered out first, the !! in mapValues cannot throw.
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .publishRecruitment(map.filterValues { it != null }.mapValues { it.value!! })
                .subscribeOn(Schedulers.io())
    }


    /**
     * 获取仅企业可见提示
     */
    fun getEnterpriseRecruitGuideText(workType: String): Observable<RespRoot<EnterpriseRecruitGuideTextBean>> {
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
                .getEnterpriseRecruitGuideText(workType)
                .subscribeOn(Schedulers.io())
    }

    /**
     * 获取仅企业可见免费次数
     * @param workTypeLevel1Id 职位分类（一级职位分类）
     */
    fun getEnterpriseRecruitFreeNum(
        specialId: Int,
        workTypeLevel1Id: Long,
        verified: Int? = null
    ): Observable<RespRoot<EnterpriseRecruitFreeBean>> {
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getEnterpriseRecruitFreeNum(
                specialId = specialId,
                workTypeLevel1Id = workTypeLevel1Id
            )
            .subscribeOn(Schedulers.io())
    }

    /**
     * 刷新标签
     */
    fun perfectWorkLabel(publishProperty: PublishProperty): Observable<RespRoot<StatusBean>> {
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .perfectWorkLabel(publishProperty)
            .subscribeOn(Schedulers.io())
    }


    /**
     * 获取我的发布 "未招满"数量
     */
    @JvmStatic
    fun getMyPublishJobCount(): Observable<RespRoot<MyPublishJobCountResult>> {
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getMyPublishJobCount()
            .subscribeOn(Schedulers.io())
    }

    /**
     * After subscribeIo, the 3-second timeout covers the whole request. Any error that reaches
     * onErrorResumeNext, the timeout included, is replaced by one emission of the caller's own
     * describe, so subscribers only ever see a bean.
     */
    fun getPublishDescribe(describe: PublishDescribeBean): Observable<PublishDescribeBean> {
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getPublishDescribe(describe)
            .exceptionBusiness()
            .subscribeIo()
            .timeout(3, TimeUnit.SECONDS)//设置超时
            .map { it.data }
            .exceptionSystem()
            .onErrorResumeNext(Function<Throwable, ObservableSource<PublishDescribeBean>> { Observable.just(describe) })//异常使用本地数据
    }


    /**通知开关*/
    @JvmStatic
    fun pullNotificationForPublishRecruit(): Observable<RespRoot<Any>> {
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .pullNotificationForPublishRecruit()
            .subscribeOn(Schedulers.io())
    }

    /**
     * Unlike the other calls here there is no subscribeOn, so the caller must choose the thread.
     */
    fun getHistoryPublishData(): Observable<RespRoot<List<WorkTypeDto>>> {
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java).getHistoryPublish()
    }

    /*
     发布招聘工种信息总结*/
    fun getPublishRecruitRemind(
        workType: String,
        proDescription: String = ""
    ): Observable<RespRoot<PublishRecruitRemindInfo>> {

        // When no description is passed, proDescription is sent at its default rather than left
        // out.
        return ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .getPublishRecruitRemind(workType, proDescription)
            .subscribeOn(Schedulers.io())
    }

    /** The labels of work types [workTypeIds] for a recruitment of kind [type] (in enterprise zone [specialId]); empty when there are none. */
    fun getWorkLabels(specialId: Any?, type: Any?, workTypeIds: Any?): Observable<List<WorkLabelsBean>> =
        ApiManager.getAnnotationApiService(MApiOfWorkRepo::class.java)
            .getWorkLabels(listOf("special_id" to specialId, "type" to type, "work_type_ids" to workTypeIds).mapNotNull { (k, v) -> v?.let { k to it } }.toMap())
            .map { it.data?.list?.toList() ?: emptyList() }
            .subscribeOn(Schedulers.io())
}
