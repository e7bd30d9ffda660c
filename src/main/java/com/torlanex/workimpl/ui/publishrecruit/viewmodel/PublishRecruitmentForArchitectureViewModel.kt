/*
 * Drives the publish-recruitment screen by turning form input into request parameters and exposing
 * every server result through LiveData. publishRecruitment builds the parameter list and either
 * passes it to GenerateWaitPublishManager as a draft or sends it to PublishRecruitmentRepository,
 * posting the response paired with the exact parameters sent. setWaitPublishPid must be called
 * before publishRecruitment for an edit to target an existing draft. getPublishRecruitmentConfig
 * caches the server config in recruitConfig, which isSurpassLimitPublishCount, needChargeBean and
 * publishCountOfDay read, so they return defaults until it has delivered. getDetail turns a past
 * recruitment into a copy bean, and getEquityTipsText loads the tip texts that the two equity
 * getters read back.
 */
package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application

import androidx.lifecycle.MutableLiveData

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.HistoryRecruitmentCopyBean
import com.torlanex.workimpl.bean.publishrecruit.PublishDescribeBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.ui.publishrecruit.manager.GenerateWaitPublishManager
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.keel.model.dto.setupconfig.PublishCountOfDay
import com.jz.common.keel.model.dto.setupconfig.PublishRecruitmentConfig
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfig
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import com.jz.scaffold.keel.viewmodel.EasyAndroidViewModelKt

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * 发布招工 viewModel
 */
class PublishRecruitmentForArchitectureViewModel constructor(application: Application) :
    EasyAndroidViewModelKt(application) {

    /**
     * 发布招工的结果
     */
    val publishRecruitmentLD = MutableLiveData<Pair<ArrayList<Pair<String, Any>>, RespRoot<PublishRecruitmentResult>>>()

    /**
     * 历史招工信息
     */
    val historyRecruitmentLD = MutableLiveData<MyRecruitItemBean>()

    /**
     * 是否未曾发布过招工
     */
    val isNeverPublishLD = MutableLiveData<Boolean>()

    /**
     * 发布招工操作的按钮文字
     */
    val recruitmentTextLD = MutableLiveData<String>()

    /**
     * 招工描述
     */
    val recruitmentDescribeLD = MutableLiveData<PublishDescribeBean>()

    /**
     * 招工详情复制信息
     */
    val mWorkDetailInfoLiveData = MutableLiveData<HistoryRecruitmentCopyBean>()

    /**
     * 招工权益提示配置
     */
    val mEquityTipsLiveData = MutableLiveData<RawSystemConfig>()

    /**
     * The service is resolved on first use, in dealDetailData, and the NONE mode adds no locking
     * around that first resolution.
     */
    private val workTypeService by lazy(LazyThreadSafetyMode.NONE) { application.workTypeService2 }

    fun setWaitPublishPid(waitPublishPid: Long?) {
        // A null id becomes 0, which publishRecruitment treats as having no draft; a Long is
        // narrowed with toInt, so only values within Int range keep their number.
        this.waitPublishPid = waitPublishPid?.toInt() ?: 0
    }

    /**
     * 发布新工种版本招工
     */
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
        checkParams: Int? = null,
        workTypeProperties: String? = null,
        isWaitPublish: Boolean = false,
        isPartTimeJob: Boolean = false
    ) {
        // Only non-null arguments are added, so an omitted field is left out of the request rather
        // than sent as null; the list keeps insertion order and is later turned into a map.
        val params = arrayListOf<Pair<String, Any>>()
        pro_description?.run { params.add("pro_description" to pro_description) }
        telphone?.run { params.add("telphone" to telphone) }
        linkman_name?.run { params.add("linkman_name" to linkman_name) }
        address_code?.run { params.add("address_code" to address_code) }
        address?.run { params.add("address" to address) }
        work_type?.run { params.add("work_type" to work_type) }
        vcode?.run { params.add("vcode" to vcode) }
        pro_location?.run { params.add("pro_location" to pro_location) }
        lbs_city_code?.run { params.add("lbs_city_code" to lbs_city_code) }
        publish_type?.run { params.add("publish_type" to publish_type) }
        // Draft saves never carry only_check_params, even when checkParams is given.
        if (!isWaitPublish) checkParams?.run { params.add("only_check_params" to checkParams) }
        workTypeProperties?.run { params.add("work_type_properties" to workTypeProperties) }
        // Worked cases: saving a draft with pid 7 sends pending_stage 1 and id 7; saving a new
        // draft with pid 0 sends pending_stage 1 only; publishing with pid 7 sends pending_stage 2
        // and id 7; publishing with pid 0 sends neither key.
        if (isWaitPublish) {
            params.add("pending_stage" to 1)
            if (waitPublishPid > 0) params.add("id" to waitPublishPid)
        } else {
            if (waitPublishPid > 0) {
                params.add("pending_stage" to 2)
                params.add("id" to waitPublishPid)
            }
        }
        // Always sent: 2 for a part-time job, 1 otherwise.
        params.add("employment_type" to if (isPartTimeJob) 2 else 1)
        // Draft saves stop here and hand the map to GenerateWaitPublishManager, so
        // publishRecruitmentLD is never posted for them.
        if (isWaitPublish) {
            GenerateWaitPublishManager.generateWaitPublish(params.toMap())
            return
        }
        startPublishRecruitment(params)
    }

    /**
     * 网络请求
     */
    private fun startPublishRecruitment(params: ArrayList<Pair<String, Any>>) {
        // The parameter list is posted together with the response so the observer can see what was
        // submitted; the transformers handle error tips and the loading counter, and add registers
        // the subscription with the ViewModel.
        PublishRecruitmentRepository.publishRecruitment(params.toMap())
            .observeOn(AndroidSchedulers.mainThread())
            .compose(SystemExceptionTipsProcessTransformer.createCom(this))
            .compose(LoadingCountProcessTransformer(this))
            .subscribe { resp ->
                publishRecruitmentLD.postValue(Pair(params, resp))
            }.also {
                add(it)
            }
    }

    /** 发布招工配置 */
    private var recruitConfig: PublishRecruitmentConfig? = null

    /** 待发布招工 id */
    private var waitPublishPid: Int = 0

    /**
     * 获取发布招工配置
     */
    fun getPublishRecruitmentConfig() {
        CommonRepository.getPublishRecruitmentConfig()
            .observeOn(AndroidSchedulers.mainThread())
            .loading(this)
            .subscribe { resp ->
                recruitConfig = resp.data
                // isNeverPublishLD is only set on a successful response with data, so a failed
                // call leaves its previous value; it is true when has_job_pub is anything but 1
                // and job_pub_free_top_hour is above 0.
                var neverFreeData = false
                if (resp.success() && resp.data != null) {
                    neverFreeData = resp.data.has_job_pub != 1 && resp.data.job_pub_free_top_hour > 0
                    isNeverPublishLD.value = neverFreeData
                }

                // Stays 0 when publish_count_of_day is missing, which makes the paid text fall
                // back to the free text.
                var publishCountOfToday = 0
                resp.data?.publish_count_of_day?.run {
                    publishCountOfToday = this.amount
                }

                // recruitConfig is assigned first, so isSurpassLimitPublishCount reads this
                // response. Example: has_job_pub 0 and job_pub_free_top_hour 24 gives the first
                // text; count 3, limit_count 3 and amount 5 gives the 5-bean text; the same with
                // amount 0 gives the free text.
                val recruitmentText = when {
                    neverFreeData -> "免费发布岗位，首次送置顶特权" //从未发布过岗位-------免费发布岗位，首次送置顶特权
                    isSurpassLimitPublishCount() -> { //免费发布次数用完------------发布岗位（开工豆/次）
                        if (publishCountOfToday > 0) "发布岗位（${publishCountOfToday}个开工豆/次）" else "免费发布岗位"
                    }
                    else -> "免费发布岗位" //可以免费发布岗位---------------------------免费发布岗位
                }
                // 总结文字
                recruitmentTextLD.value = recruitmentText
            }.also {
                add(it)
            }
    }

    /** 是否超过每日发布招工次数限制 */
    fun isSurpassLimitPublishCount(): Boolean {
        val publishCountOfToday = recruitConfig?.publish_count_of_day
        // A null count counts as 0, and a missing config or publish_count_of_day gives false;
        // count 2 with limit_count 3 is false, count 3 with limit_count 3 is true.
        return publishCountOfToday != null && (publishCountOfToday.count ?: 0) >= publishCountOfToday.limit_count
    }

    /** 获取超过付费的额度后，需要类支付的开工豆数量 */
    val needChargeBean: Int get() {
        val publishCountOfToday = recruitConfig?.publish_count_of_day
        // The per-publish amount minus the user's bean balance, floored at 0: amount 10 with 4
        // beans gives 6, and with 12 beans gives 0.
        val residuePaidId = (publishCountOfToday?.amount ?: 0) - UserManager.getUserBeans()
        return if (residuePaidId < 0) 0 else residuePaidId
    }

    /** 获取付费数据 */
    val publishCountOfDay: PublishCountOfDay?
        get() = recruitConfig?.publish_count_of_day

    /**
     * 获取招工描述推荐
     *
     * @param describe 招工描述,可以根据招工描述获得新职位推荐
     *
     */
    fun getRecruitmentDescribe(describe: String) {
        // No observeOn is applied here, so postValue is used to deliver the result from whatever
        // thread emits it.
        PublishRecruitmentRepository.getPublishDescribe(PublishDescribeBean(describe))
            .compose(LoadingCountProcessTransformer<PublishDescribeBean>(this))
            .subscribe { describeResult ->
                recruitmentDescribeLD.postValue(describeResult)
            }.add()
    }

    fun getDetail(pid: Int) {
        // Work runs on the io scheduler and failures are turned into toasts before subscribe, so
        // only a successful response with data reaches dealDetailData.
        WorkRelatedRepository.getRecruitmentDetail(pid.toString(), null, null, null, true, true, null, null, null)
            .subscribeOn(Schedulers.io())
            .exceptionSystemOrBusiness()
            .toastException(this)
            .loading(this)
            .subscribe {
                if (it.success() && it.data != null) {
                    dealDetailData(it.data!!)
                }
            }.add()
    }

    private fun dealDetailData(detailData: WorkDetailRepo) {
        // Only the first work type property is copied; with none, both the work type and tag lists
        // stay empty.
        val workTypeProperty = detailData.work_type_properties?.firstOrNull()
        val workDetailProjectCity = detailData.project?.city
        val proLocation = detailData.project?.pro_location
        val workTypeList = arrayListOf<WorkTypeDto>()
        val workTagList = arrayListOf<WorkTypeDto>()
        if (workTypeProperty != null) {
            val workTypeWrap = workTypeService.aboutWorkType(workTypeProperty.work_type_id)
            if (workTypeWrap != null) {
                workTypeList.add(WorkTypeDto.create(workTypeWrap.self))
            }

            // Missing tag_ids become an empty id list, and a null lookup result adds no tags.
            val workTags = workTypeService.queryWorkTypeByIds(workTypeProperty.tag_ids?.toList() ?: listOf())
            workTagList.addAll(workTags?.map { WorkTypeDto.create(it) } ?: listOf())
        }
        val rxBusAddressBean = RxBusAddressBean()
        // Without a project city the address bean is posted with none of these fields set.
        if (workDetailProjectCity != null) {
            rxBusAddressBean.province = workDetailProjectCity.province_name
            rxBusAddressBean.provinceCode = workDetailProjectCity.province_no
            rxBusAddressBean.cityName = workDetailProjectCity.city_name
            rxBusAddressBean.cityCode = workDetailProjectCity.city_no
            rxBusAddressBean.adName = workDetailProjectCity.county_name
            rxBusAddressBean.adCode = workDetailProjectCity.county_no
            rxBusAddressBean.snippet = detailData.project?.address
            // Coordinates are copied only when exactly two values exist, index 0 as longitude and
            // index 1 as latitude.
            if (!proLocation.isNullOrEmpty() && proLocation.size == 2) {
                rxBusAddressBean.longitude = proLocation[0]
                rxBusAddressBean.latitude = proLocation[1]
            }
        }
        // postValue is used because this runs inside the getDetail subscription, which is not
        // moved to the main thread.
        mWorkDetailInfoLiveData.postValue(
            HistoryRecruitmentCopyBean(
                workTypeList,
                workTagList,
                detailData.project?.pro_description,
                rxBusAddressBean
            )
        )
    }

    /**
     * 获取招工权益提示配置
     */
    fun getEquityTipsText() {
        // The four keys go out in one request as a single comma-separated string.
        listOf(
            "jgj_recruit_equity_tips_enterprise_work_type", "jgj_recruit_equity_tips_no_work_type",
            "jgj_recruit_equity_tips_architecture_work_type_1", "jgj_recruit_equity_tips_architecture_work_type_2"
        ).joinToString(",")
            .let {
                CommonRepository.getRawSystemConfigByKey(it)
            }
            .observeMain()
            .subscribe({
                // The error handler is empty, so a failed request leaves the previous tip config
                // in place.
                if (it.success() && it.data != null) {
                    mEquityTipsLiveData.value = it.data!!
                }
            }, { }).add()
    }

    /**
     * 建筑工种 1 的权益文案
     */
    fun getEquityTextForWorkTypeOne(): String? {
        // Returns null until getEquityTipsText has delivered a config containing this key.
        return mEquityTipsLiveData.value?.configs?.jgj_recruit_equity_tips_architecture_work_type_1?.sys_value
    }

    /**
     * 建筑工种 2 的权益文案
     */
    fun getEquityTextForWorkTypeTwo(): String? {
        // Reads the same cached config as the work type 1 getter, so it is also null before that
        // load.
        return mEquityTipsLiveData.value?.configs?.jgj_recruit_equity_tips_architecture_work_type_2?.sys_value
    }

}
