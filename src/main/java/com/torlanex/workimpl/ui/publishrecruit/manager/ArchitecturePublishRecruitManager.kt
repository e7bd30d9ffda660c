/*
 * Re-publishes an existing recruitment post, identified by id, by chaining several requests:
 * startPublish shows a loading dialog and fetches the publish config, then the post detail, and
 * dealData rebuilds the level-2 and level-3 work-type lists on an IO coroutine. prePublishJudge
 * then checks the daily publish limit, and startPublishRecruitment sends the publish request whose
 * response code publishedDeal routes to navigation, a charge page, a dialog or a toast. Each step
 * reads fields written by the step before it (recruitConfig, recruitmentResult, propertyList, the
 * level lists, employmentType, waitPublishPid), so the steps must run in this order. The manager
 * observes the activity lifecycle and on destroy cancels its coroutine scope and Rx subscriptions.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.publishrecruit.activity.PostJobSelectLabelActivity
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.keel.model.dto.setupconfig.PublishCountOfDay
import com.jz.common.keel.model.dto.setupconfig.PublishRecruitmentConfig
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.webview.nativefunc.pay.PublishWorkChargeResultJsBridge
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.ifNullOrEmpty
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.processor.UnaidedTipsProcessor
import com.jz.scaffold.popup.dialog.LoadingDialog
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * successCallBack is invoked only when the publish response code is 0, after navigation has
 * started.
 */
class ArchitecturePublishRecruitManager(
    val activity: FragmentActivity,
    val fromPage: Int,
    private val successCallBack: (() -> Unit)? = null
) : LifecycleEventObserver {
    /**
     * IO-bound scope used only by dealData; it is cancelled on ON_DESTROY and never recreated, so
     * anything launched after that does not run.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Local work-type lookup used by dealData to turn stored tag ids and work type ids into
     * WorkTypeDto entries.
     */
    private var mWorkTypeService = WorkTypeService(activity.application)
    private var mLoadingDialog: LoadingDialog? = null

    /** 工种列表，二级级节点 */
    val mLevel2List: MutableList<WorkTypeDto> = ArrayList()

    /** 工种列表，三级级节点 */
    val mLevel3List: MutableList<WorkTypeDto> = ArrayList()

    /**
     * Each subscription is kept so that ON_DESTROY can dispose whichever request is still in
     * flight.
     */
    private var disposeGetConfig: Disposable? = null
    private var disposeGetDetail: Disposable? = null
    private var disposePublish: Disposable? = null

    /**
     * Assigned from the config response even when success() is false, so it can hold null data;
     * the limit check and the charge amount then fall back to "no limit" and 0.
     */
    private var recruitConfig: PublishRecruitmentConfig? = null

    /** 是否首次发布（未发布过且有免费置顶时长） */
    private var isFirstPublish = false
    /**
     * Built from the detail response; dealData proceeds only when its work_info is present.
     */
    private var recruitmentResult: PublishRecruitmentResult? = null
    /**
     * Parsed from work_info.work_type_properties, or empty if parsing yields null; it is
     * serialized back to JSON as work_type_properties in the publish request.
     */
    private var propertyList = emptyList<WorkTypeProperties>()

    /** 用于找出发布前的经纬度和地址码 */
    internal var address: RxBusAddressBean? = null

    /** 预发布招工信息id，指根据id请求到的详情 */
    private var waitPublishPid: Long = 0L

    /**
     * Taken from the detail's project.choose_employment_type, or 0 when absent; it is sent as
     * employment_type and passed on to the label screen.
     */
    private var employmentType = 0

    /**
     * Registering in init ties cleanup to the activity, so the manager must be constructed where
     * adding a lifecycle observer is allowed (the main thread).
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * 获取经纬度
     */
    private fun getLonLat(): String? {
        // Both coordinates must be strictly positive; e.g. longitude 116.9 and latitude 39.7 give
        // "116.9,39.7", while a null address, a zero or a negative value gives null.
        if ((address?.longitude ?: 0.0) > 0 && (address?.latitude ?: 0.0) > 0) {
            return "${address?.longitude},${address?.latitude}"
        }
        return null
    }

    /**
     * 选择的城市编码，优先选择的村/区,然后是市,最后是省
     */
    private fun getSelectCityCode(): String? {
        return address?.adCode.ifNullOrEmpty(address?.cityCode)
            .ifNullOrEmpty(address?.provinceCode)
    }

    /**
     * Only ON_DESTROY is handled; all other lifecycle events are ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                scope.cancel()
                disposeGetDetail?.dispose()
                disposeGetConfig?.dispose()
                disposePublish?.dispose()
            }
            else -> {}
        }
    }

    /**
     * 需传入任务id才能发布，否则提示无岗位id
     */
    fun startPublish(pid: Long? = null) {
        // Runs on every call, even when pid is rejected below.
        UserManager.syncUserBeans()
        //获取config配置如果失败， 直接关闭弹框
        if (pid != null && pid > 0) {//编辑发布(从数据详情获取 设置边)
            waitPublishPid = pid
            showLoading()
            getPublishRecruitmentConfig(pid)
        } else {
            JgjCommonToast.instance().showShortToast(activity, "无岗位id", -2)
        }
    }

    /** 展示loading */
    private fun showLoading() {
        // The dialog is created once and reused; the isShowing check lets startPublishRecruitment
        // call this again without showing it twice.
        if (null == mLoadingDialog) {
            mLoadingDialog = LoadingDialog(activity)
        }
        mLoadingDialog?.let {
            if (it.isShowing) return
            it.show()
        }
    }

    /** 关闭loading */
    private fun closeLoading() {
        mLoadingDialog?.dismiss()
    }

    /**
     * 获取发布招工配置，完成后再获取详情
     */
    private fun getPublishRecruitmentConfig(pid: Long) {
        // On a successful callback the config is stored and getDetail always follows, even when
        // success() is false; on error only the loading is closed and the chain stops.
        disposeGetConfig = CommonRepository.getPublishRecruitmentConfig()
            .subscribeIo()
            .exceptionSystemOrBusiness()
            .toastException(UnaidedTipsProcessor(activity))
            .observeMain()
            .subscribe({
                recruitConfig = it.data
                if (it.success() && it.data != null) {
                    with(it.data) {
                        // E.g. has_job_pub 0 with job_pub_free_top_hour 24 gives true, while
                        // has_job_pub 1 gives false; the flag stays false when the config failed.
                        isFirstPublish = (has_job_pub != 1
                                && job_pub_free_top_hour > 0)
                    }
                }
                getDetail(pid)
            }, {
                closeLoading()
            })
    }

    /** 获取详细记录数据 */
    private fun getDetail(pid: Long) {
        // Skill tags and properties are requested because dealData reads work_type_properties from
        // the result.
        disposeGetDetail = WorkRelatedRepository.getRecruitmentDetail(pid.toString(), includeSkillTag = true, includeProp = true)
            .subscribeIo()
            .exceptionSystemOrBusiness()
            .toastException(UnaidedTipsProcessor(activity))
            .observeMain()
            .subscribe({
                // Every failure branch closes the loading; only the success path leaves it open,
                // because dealData keeps the flow going.
                if (it.success() && it.data != null) {
                    recruitmentResult = WorkModifyRecruitUtil.createPublishRecruitmentResultBean(it.data)
                    if (recruitmentResult != null) {
                        employmentType = it.data?.project?.choose_employment_type ?: 0
                        dealData()
                    } else {
                        JgjCommonToast.instance().showShortToast(activity, "数据错误", -2)
                        closeLoading()
                    }
                } else {
                    closeLoading()
                }
            }, {
                closeLoading()
            })
    }

    /** 处理编辑数据 */
    private fun dealData() {
        if (recruitmentResult != null && recruitmentResult?.work_info != null) {
            val workInfo = recruitmentResult!!.work_info

            //处理对应信息
            propertyList = JsonProxy.instance().jsonToList(workInfo.work_type_properties, WorkTypeProperties::class.java)
                ?: emptyList()

            // For each property with non-null tag_ids, the tags are looked up as level-3 entries
            // and the property's own work type (aboutWorkType(...).self) becomes a level-2 entry.
            // A property with null tag_ids adds nothing to either list. E.g. A with tags [5,6]
            // plus B with null tags gives level2 [A] and level3 [5,6].
            scope.launch {
                val labels = ArrayList<WorkTypeDto>()
                val list2Old = ArrayList<WorkTypeDto>()
                propertyList.forEach {
                    it.tag_ids?.map { id -> id.toLong() }
                        ?.let { list ->
                            val list3Old =
                                mWorkTypeService.queryWorkTypeByIds(list)
                                    ?.map { dto -> WorkTypeDto.create(dto) } ?: emptyList()

                            val existWorkTypeList =
                                mWorkTypeService.aboutWorkType(it.work_type_id)
                            val existLabels = existWorkTypeList?.self?.run { WorkTypeDto.create(this) }
                            if (existLabels != null) labels.add(existLabels)
                            list2Old.addAll(list3Old)
                        }
                }
                // Switches to Main before touching the public lists and showing dialogs; clearing
                // first makes a repeated run replace the lists rather than append to them.
                withContext(Dispatchers.Main) {
                    // 回填二、三级工种后进入发布判断
                    mLevel2List.clear()
                    mLevel2List.addAll(labels)
                    mLevel3List.clear()
                    mLevel3List.addAll(list2Old)
                    prePublishJudge()
                }
            }
        }
    }

    /**
     * 发布前判断是否超出当日发布次数限制
     */
    internal fun prePublishJudge() {
        // When over the limit, the loading closes and the flow ends unless the user taps the
        // dialog button whose id matches btBottomEnd.
        if (isSurpassLimitPublishCount()) {
            WorkPublishRecruitUtil.showPublishLimitDialog(activity, getPublishCountOfDay(), { popup, view ->
                if (popup is TextContentDoubleUnfilledBtWctDialog && view.id == popup.doubleUnfilledBtBinding.btBottomEnd.id) {
                    startPublishRecruitment()
                }
            })
            closeLoading()
            return
        }
        startPublishRecruitment()
    }

    /** 判断结束，开始发布 */
    private fun startPublishRecruitment() {
        // Shown again because the over-limit path closed it before the user confirmed.
        showLoading()
        val realName = UserManager.getRealName()
        val lonlat = getLonLat()
        val hasLonLat = if (lonlat.isNullOrEmpty()) 0 else 1
        // lbs_city_code is sent only when valid coordinates exist, whereas address_code below is
        // always the selected city code.
        val lbs_city_code = if (hasLonLat == 1) getSelectCityCode() else null
        // E.g. if filterHaveTagTypeWorkList keeps any level-2 entry, this is 1, otherwise 0.
        val checkParams = if (WorkPublishRecruitUtil.filterHaveTagTypeWorkList(mLevel2List).isNotEmpty()) 1 else 0
        val json = JsonProxy.instance().toJson(propertyList)
        publishRecruitment(
            recruitmentResult?.work_info?.pro_description,
            recruitmentResult?.work_info?.telphone,
            realName,
            getSelectCityCode(),
            address?.snippet,
            mLevel3List.joinToString(",") { it.id.toString() },
            proLocation = lonlat,
            lbsCityCode = lbs_city_code,
            checkParams = checkParams,
            workTypeProperties = json,
            employmentType = employmentType
        )
    }

    /**
     * 发布数据
     *
     * @param linkmanName 真实姓名
     * @param addressCode 地址码
     * @param address 详细地址信息
     * @param workType 多个工种类型 "1,2,3"
     * @param proLocation 经纬度 116.9,39.7
     *
     * @param lbsCityCode 有经纬度时传入的城市编码
     *
     * @param checkParams 二级工种中有带标签的工种时为1，否则为0
     */
    private fun publishRecruitment(
        proDescription: String? = null,
        telPhone: String? = null,
        linkmanName: String? = null,
        addressCode: String? = null,
        address: String? = null,
        workType: String? = null,
        vCode: Int? = null,
        proLocation: String? = null,
        lbsCityCode: String? = null,
        checkParams: Int? = null,
        workTypeProperties: String? = null,
        employmentType: Int?
    ) {
        // Null arguments are left out of the map; publish_type 1, pending_stage 2 and id are
        // always sent. vCode is never passed by startPublishRecruitment, so vcode is omitted.
        val queryList = arrayListOf<Pair<String, Any>>()
        if (proDescription != null) queryList.add(Pair("pro_description", proDescription))
        if (telPhone != null) queryList.add(Pair("telphone", telPhone))
        if (linkmanName != null) queryList.add(Pair("linkman_name", linkmanName))
        if (addressCode != null) queryList.add(Pair("address_code", addressCode))
        if (address != null) queryList.add(Pair("address", address))
        if (workType != null) queryList.add(Pair("work_type", workType))
        if (vCode != null) queryList.add(Pair("vcode", vCode))
        if (proLocation != null) queryList.add(Pair("pro_location", proLocation))
        if (lbsCityCode != null) queryList.add(Pair("lbs_city_code", lbsCityCode))
        queryList.add(Pair("publish_type", 1))

        if (checkParams != null) queryList.add(Pair("only_check_params", checkParams))
        if (workTypeProperties != null) queryList.add(Pair("work_type_properties", workTypeProperties))
        queryList.add(Pair("pending_stage", 2))
        // Together with pending_stage this ties the request to the post fetched in getDetail.
        queryList.add(Pair("id", waitPublishPid))
        if (employmentType != null) {
            queryList.add(Pair("employment_type", employmentType))
        }

        // On success the parameter list and the response go to publishedDeal and the loading
        // closes; on error only the loading closes.
        disposePublish =
            PublishRecruitmentRepository.publishRecruitment(queryList.toMap())
                .exceptionSystem()
                .toastException(UnaidedTipsProcessor(activity))
                .observeMain()
                .subscribe({
                    // The parameter list is passed along so the label screen receives the same
                    // publish parameters.
                    publishedDeal(queryList to it)
                    closeLoading()
                }, {
                    closeLoading()
                })
    }

    /** 发布结果处理 */
    private fun publishedDeal(pair: Pair<ArrayList<Pair<String, Any>>, RespRoot<PublishRecruitmentResult>>) {
        with(pair.second) {
            when (code) {
                // The flags are set on the response data before it is handed to the follow-up
                // screens; successCallBack fires in every code-0 branch.
                0 -> {
                    data.publishType = 1
                    data.firstPublish = isFirstPublish
                    data.from = 0
                    data.abTestType = 2//a/b test
                    // Status 4 goes straight to the my-published list and skips label selection.
                    if (data?.work_info?.status == 4) {
                        WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
                    } else {
                        // When getWorkTypeLabel returns true, the label screen opens with the
                        // parameters, the skill properties and the daily count; otherwise the
                        // finish page opens and the work id (0 if missing) is posted on the data
                        // bus.
                        if (WorkPublishRecruitUtil.getWorkTypeLabel(data, mLevel2List, mLevel3List)) {
                            PostJobSelectLabelActivity.startFirst(
                                activity,
                                data,
                                employmentType,
                                pair.first,
                                null,
                                getSelectedSkillPropertiesBean().toArrayList(),
                                getPublishCountOfDay()
                            )
                        } else {
                            WorkPublishRecruitUtil.skipForPublishRecruitmentFinish(data)
                            WorkDataBusManager.postPublishModifyRecruitmentDataBus(data?.work_info?.id ?: 0)
                        }
                    }
                    successCallBack?.invoke()
                }
                4007 -> {//充值 - 跳转购买界面
                    // The republish after charging calls startPublishRecruitment directly, so the
                    // daily-limit check is not repeated; the toast shows at once, before the
                    // charge page returns.
                    CommonH5NavigationUtil.jumpToChargeBean(13, getNeedChargeBean()) {
                        if (PublishWorkChargeResultJsBridge.isChargeSuccess()) {//只有支付成功时才重新发布
                            startPublishRecruitment()
                        }
                    }
                    JgjCommonToast.instance().showShortToast(activity, msg, -2)
                }
                // Codes 4001, 4007 and all others do not invoke successCallBack.
                4001 -> {
                    WorkPublishRecruitUtil.showSimilarityDialog(activity)
                }
                else -> {
                    JgjCommonToast.instance().showShortToast(activity, msg, -2)
                }
            }
        }
    }

    /** 已选属性中类型为14的技能属性 */
    private fun getSelectedSkillPropertiesBean(): List<WorkTypeProperties.PropertiesBean> {
        // Flattens properties across every work-type entry, so matching properties from different
        // entries are all kept.
        return propertyList.flatMap { it.properties }
            .filter { it.type_id == 14 }
    }

    /** 当日发布次数是否已达上限 */
    private fun isSurpassLimitPublishCount(): Boolean {
        // A null config or publish_count_of_day returns false; a null count counts as 0. E.g.
        // count 3 with limit 3 gives true, and a null count with limit 0 also gives true.
        val publishCountOfDay = recruitConfig?.publish_count_of_day
        var surpass = false
        if (publishCountOfDay != null) {
            if ((publishCountOfDay.count ?: 0) >= publishCountOfDay.limit_count) {
                surpass = true
            }
        }
        return surpass
    }

    private fun getPublishCountOfDay(): PublishCountOfDay? {
        return recruitConfig?.publish_count_of_day
    }

    /** 还需充值的数量，不足时为0 */
    private fun getNeedChargeBean(): Int {
        val amount = recruitConfig?.publish_count_of_day?.amount ?: 0
        // E.g. amount 10 with a user balance of 4 gives 6; a balance of 12 gives -2, which is
        // returned as 0.
        val need = amount - UserManager.getUserBeans()
        return if (need >= 0) need else 0
    }
}
