/*
 * Runs the publishing of an existing enterprise recruitment post, identified by pid, as a chain of
 * asynchronous steps started by startPublish. Control moves through several steps: an optional
 * refresh of company certification, loading the post detail, resolving its three work-type levels
 * and fetching related labels, then fetching the free-publish configuration. After that, either a
 * certification dialog is shown or submit sends the publish request. Each step stores its results
 * in fields such as recruitmentResult, the work-type lists, address, recruitConf and
 * isFreeRecruit, which later steps read, so the steps must run in this order. Publish failures are
 * routed by response code to recharge, certification or bean-use prompts, several of which call
 * submit again, and the stored requests are disposed when the host activity is destroyed.
 */
package com.torlanex.workimpl.ui.publishrecruit.manager

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitFreeBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.publishrecruit.activity.EnterpriseRecruitSelectLabelActivity
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogEnterpriseAuthForFreePublish
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogEnterpriseAuthTips
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogEnterpriseRecruitUseBeanTips
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRealNameAuthForFreePublish
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRecruitRealNameAndEnterpriseAuthSuccess
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.jz.basic.json.JsonProxy
import com.jz.common.bean.CompanyInfoBean
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.RandomUtil
import com.jz.common.webview.nativefunc.pay.PublishWorkChargeResultJsBridge
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.ifNullOrEmpty
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.processor.ActivityLoadingCountProcessor
import com.jz.scaffold.keel.processor.UnaidedTipsProcessor
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

/**
 * 企业发布岗位流程管理
 */
class EnterprisePublishRecruitManager(val activity: FragmentActivity, val fromPage: Int,
                                      private val successCallBack: (() -> Unit)? =null,
) : LifecycleEventObserver {
    ///数据
    //一级工种
    internal var level1WorkType: WorkTypeDto? = null
    //二级工种
    internal var workTypeLevel2List: List<WorkTypeDto>? = null
    //三级工种
    internal var workTypeLevel3List: List<WorkTypeDto>? = null
    //标签List
    private var labelList: List<WorkLabelsBean>? = null
    //详情Bean
    private var recruitmentResult: PublishRecruitmentResult? = null
    //发布免费配置
    var recruitConf: EnterpriseRecruitFreeBean? = null
        /**
         * Only checkRightsConfig assigns recruitConf; outside code may read it, and the
         * free-count, VIP and bean helpers near the end of the class fall back to 0 or false while
         * it is null.
         */
        private set
    //当前详情的specialId
    private var specialId: Int = 0
    //当前岗位的雇佣性质
    private var employmentType: Int = 0

    //是否已认证企业
    private var isEnterpriseAuth: Boolean = !UserManager.isNotCompanyAuth()
    /**
     * Set to true by checkRightsConfig and not reset anywhere in this class; it gates all four
     * certification dialog checks used by judgeBeforePublish.
     */
    private var isFreeRecruit: Boolean = false
    /**
     * Set by getCompanyInfo; jumpToEnterpriseAuthPage uses it to choose which certification page
     * to open.
     */
    private var isEnterpriseChecking = false

    /**
     * Filled by dealData from the detail; submit sends nothing while it is null.
     */
    internal var address: RxBusAddressBean? = null
    /**
     * Skill ids from the detail, forwarded to the label selection page after a successful publish.
     */
    internal var selectedSkillIdList: List<Int>? = null
    //发布，查询数据Rx
    private var disposePublish: Disposable? = null
    private var disposableCompany: Disposable? = null
    private var disposeCheckConfig: Disposable? = null
    private var disposeGetDetail: Disposable? = null
    private var disposeDealData: Disposable? = null
    private var disposeGuideText: Disposable? = null
    /**
     * Registering here ties cleanup to the activity passed in. mWorkTypeService is declared after
     * this block, so it is initialized after this runs; it is read only later, in dealData.
     */
    init {
        activity.lifecycle.addObserver(this)
    }

    /**
     * Only ON_DESTROY is handled: disposing each stored subscription stops callbacks that would
     * otherwise touch a destroyed activity.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {

        when (event) {
            Lifecycle.Event.ON_DESTROY -> {
                disposePublish?.dispose()
                disposeGuideText?.dispose()
                disposeCheckConfig?.dispose()
                disposeGetDetail?.dispose()
                disposeDealData?.dispose()
                disposableCompany?.dispose()
            }
            else -> {
            }
        }

    }

    //region 开始发布
    fun startPublish(pid: Long?=null) {
        // Runs first so that the bean balance later compared in isUserBeanEnough is requested
        // before the flow starts.
        UserManager.syncUserBeans()
        // A null, zero or negative pid does nothing. When the cached flag says the company is not
        // certified, company info is fetched first, so isEnterpriseAuth and isEnterpriseChecking
        // are current before the detail flow reads them.
        if(pid!=null && pid > 0){
            if(isEnterpriseAuth){
                getDetail(pid)
            } else {
                getCompanyInfo {
                    getDetail(pid)
                }
            }
        }

    }
    //endregion

    //region 获取对公认证信息 isEnterpriseAuth
    private fun getCompanyInfo(callBack: (() -> Unit)? = null){
        disposableCompany = CommonRepository.getCompanyInfo()
                .subscribeIo()
                .exceptionSystemOrBusiness()
                .toastException(UnaidedTipsProcessor(activity))
                .loading(ActivityLoadingCountProcessor(activity, activity))
                .observeMain()
                .subscribe({
                    // The flags change only on a successful response; a failed response keeps the
                    // previous values.
                    if (it.success()){
                        isEnterpriseAuth = CompanyInfoBean.isCertified(it.data.company_info)
                        isEnterpriseChecking = CompanyInfoBean.isChecking(it.data.company_info)
                    }
                    // The callback runs on both the success and the error path, so the publish
                    // flow continues even when company info cannot be loaded.
                    callBack?.invoke()
                }, {
                    callBack?.invoke()
                })
    }

    //endregion

    //region 获取岗位详情
    private fun getDetail(pid: Long) {
        disposeGetDetail = WorkRelatedRepository.getRecruitmentDetail(pid.toString(),null, null, null, true,
                true,null,null,null,null)
                .subscribeIo()
                .exceptionSystemOrBusiness()
                .toastException(UnaidedTipsProcessor(activity))
                .loading(ActivityLoadingCountProcessor(activity, activity))
                .observeMain()
                .subscribe {
                    if (it.success() && it.data != null) {
                        recruitmentResult = WorkModifyRecruitUtil.createPublishRecruitmentResultBean(it.data)
                        val project = it.data?.project
                        // The post is handled only when project.enterprise_id is positive. That id
                        // becomes specialId for the label, free-config and recharge requests, and
                        // any other detail ends with an error toast.
                        if ((project?.enterprise_id ?: 0) > 0 && recruitmentResult != null) {//判断为专提
                            specialId = project?.enterprise_id ?: 0
                            employmentType =  project?.choose_employment_type ?: 0//保存雇佣性质
                            // The !! holds because the condition above has just checked that
                            // recruitmentResult is not null.
                            dealData(specialId, recruitmentResult!!)
                        } else {
                            JgjCommonToast.instance().showShortToast(activity, "数据错误", -2)
                        }

                    }
                }
    }
    //endregion

    //region 处理详情(和标签)数据
    private fun dealData(specialId: Int, publishResultBean: PublishRecruitmentResult,
                         type: Int =1,
                         selectedLevel3: List<Long>?=null
    ) {

        // The emitted 0 is ignored; it only starts the chain so that the lookups run inside the Rx
        // pipeline. A failure in either step is only printed, and checkRightsConfig is then not
        // reached.
        disposeDealData = Observable.just(0)
                .map {
                    //解析详情中的工种、技能和地址
                    val workInfo = publishResultBean.work_info
                    // Resolves the hierarchy bottom-up: level-3 types from the post's ids, level-2
                    // types from their parent ids, and level 1 from the parent of the first
                    // level-2 type. For ids 301 and 302 whose pid is 30, level 2 is type 30 and
                    // level 1 is the type with 30's pid.
                    workTypeLevel3List = mWorkTypeService?.getWorkTypeListByIds(workInfo?.work_type_ids)
                    workTypeLevel2List = mWorkTypeService?.getWorkTypeListByIds(workTypeLevel3List?.mapNotNull { it.pid })
                    level1WorkType = mWorkTypeService?.getWorkTypeById(workTypeLevel2List?.firstOrNull()?.pid)
                    selectedSkillIdList = workInfo?.skill_ids
                    address = publishResultBean.address
                    // These level-3 ids become the label query when selectedLevel3 is null; an
                    // unresolved list yields an empty list.
                    workTypeLevel3List?.mapNotNull { it.id }.orEmpty()
                }
                .flatMap { workTypeIds ->
                    //获取所选工种关联的标签
                    PublishRecruitmentRepository.getWorkLabels(specialId, type, selectedLevel3 ?: workTypeIds)
                }
                .subscribeIo()
                .observeMain()
                .doOnError { it.printStackTrace() }
                .subscribe({ dataList ->
                    this.labelList = dataList
                    //获取发布免费权限次数
                    checkRightsConfig()
                }, { })
    }
    //endregion

    //region 获取免费发布次数配置
    private fun checkRightsConfig(){
        // When the level-1 type has no id, no request is made and the flow stops here without a
        // message.
        level1WorkType?.id?.let {
            // The third argument is 1 only for an A-category work type with a verified user, and
            // null otherwise.
            disposeCheckConfig = PublishRecruitmentRepository.getEnterpriseRecruitFreeNum(specialId, it,if (!workTypeIsA()) null else if(UserManager.isVerified()) 1 else null)
                    .observeMain()
                    .loading(ActivityLoadingCountProcessor(activity, activity))
                    .exceptionSystemOrBusiness()
                    .toastException(UnaidedTipsProcessor(activity))
                    .subscribe {
                        if (it.success() && it.data != null) {
                            recruitConf = it.data
                            val freeNum = recruitConf?.aFreeNum ?: 0
                            val freeConfNum = recruitConf?.aConfFreeNum ?: 0
                            val isFree= 1 == recruitConf?.aIsFree
                            // Free when the remaining count is non-zero and equals the configured
                            // count, or when aIsFree is 1. For example, aFreeNum 3 with
                            // aConfFreeNum 3 is free, while aFreeNum 0 with aIsFree 0 is not.
                            if ((freeNum != 0 && freeNum == freeConfNum) || isFree) {
                                isFreeRecruit = true
                            }
                            // Also free when some count remains but is below the configured count,
                            // for example aFreeNum 2 with aConfFreeNum 3. An aFreeNum above the
                            // configured value leaves the flag unchanged.
                            if (freeNum != 0 && freeNum < freeConfNum) {
                                isFreeRecruit = true
                            }
                            // A true result means a dialog is showing and its buttons take over;
                            // otherwise publishing proceeds immediately.
                            val show = judgeBeforePublish()
                            if(!show) {
                                this.submit()
                            }
                        }
                    }
        }

    }
    //endregion

    //region 校验认证
    private fun judgeBeforePublish(): Boolean{
        // The checks run in priority order, and each needs both its condition and its showDialog
        // returning true. If a dialog does not show, the next check is tried, and a final false
        // means publish directly. Real-name confirmation submits with beans, while the enterprise
        // dialog only opens the certification page.
        if (isNeedRealNameAuth() &&
                DialogRealNameAuthForFreePublish.showDialog(
                        activity,
                        recruitConf,
                        { this.submit(true) },
                        { })
        ) {
           return true
        } else if (isNeedEnterpriseAuth() &&
                DialogEnterpriseAuthForFreePublish.showDialog(
                        activity,
                        getAConfFreeNum(),
                        getFreeDays(),
                        {
                            // This path does not call submit; after certification, getCompanyInfo
                            // only refreshes the company flags.
                            this.jumpToEnterpriseAuthPage()
                        })
        ){
            return true
        }  else if (
                isShowRealNameAuthSuccess() &&
                DialogRecruitRealNameAndEnterpriseAuthSuccess.showDialogForRealNameAuth(
                        activity,
                        recruitConf,
                        { this.submit() })) {
           return true
        } else if (
                isShowEnterpriseAuthSuccess() &&
                DialogRecruitRealNameAndEnterpriseAuthSuccess.showDialogForEnterpriseAuth(
                        activity,
                        recruitConf,
                        { this.submit() })
        ) {
            return true
        }
        return false
    }
    //endregion

    //region 真实发布（可能扣豆，可能有pid）
    private fun submit(useBean: Boolean = false) {
        // Without work_info or address, the method returns without sending a request or showing a
        // message.
        val workInfo = recruitmentResult?.work_info
        if(workInfo!=null && this.address!=null){
            val address = this.address!!
            // work_type carries the parent id of the first level-3 type, which is a level-2 id, or
            // an empty string when none was resolved.
            val params = mutableMapOf<String, Any?>(
                    "pro_title" to workInfo.pro_title,
                    "pro_description" to workInfo.pro_description,
                    "telphone" to workInfo.telphone,
                    "work_type" to workTypeLevel3List?.getOrNull(0)?.pid?.toString().orEmpty()
            )

            //行政区域地址：区 - 市-省
            val addressCode = address.adCode.ifNullOrEmpty(address.cityCode)
                    .ifNullOrEmpty(address.provinceCode)
            // Uses the most specific code available, falling back from adCode to cityCode to
            // provinceCode; the key is left out when all are empty.
            if (!addressCode.isNullOrEmpty()) {
                params["address_code"] = addressCode
            }
            //手机选择地址 - 城市Code
            if (!address.cityCode.isNullOrEmpty()) {
                params["lbs_city_code"] = address.cityCode.orEmpty()
            }
            //手机选择地址 - 详细位置
            if (!address.snippet.isNullOrEmpty()) {
                params["address"] = address.snippet.orEmpty()
            }
            //手机选择地址 - 坐标
            if (address.longitude > 0 && address.latitude > 0) {
                // Sent as "longitude,latitude", for example "113.3,23.1", only when both values
                // are positive; a zero or negative coordinate leaves pro_location out.
                params["pro_location"] = "${address.longitude},${address.latitude}"
            }

            if(useBean){
                // use_bean is added only for a bean-paid publish; otherwise the key is absent
                // rather than false.
                params["use_bean"] = true
            }
            //发布岗位的时候，需要雇佣性质值
            params["employment_type"] = workInfo.choose_employment_type
            params["work_type_properties"] = getWorkTypeProperties(workInfo.work_type_properties)

            params["pending_stage"] = 2
            // The loaded post's id is sent with every request from this manager.
            params["id"] = workInfo.id // 岗位id

            //有年度套餐权益时标记
            if(isHaveRights()){
                // is_annual is 1 whenever annualConsumeNum is above 0, whether or not annual
                // rights are chosen for this publish.
                params["is_annual"] = 1
            }
            // Business errors go through exceptionBusiness to publishFail, and that handler
            // returns null. A successful response without data is also passed to publishFail.
            disposePublish = PublishRecruitmentRepository.publishRecruitment(params)
                .observeMain()
                .exceptionBusiness { e ->
                    publishFail(e.code,e.msg)
                    null
                }
                .loading(ActivityLoadingCountProcessor(activity, activity))
                .subscribe { rootBean ->
                    if (rootBean.success() && rootBean.data != null) {
                        publishSuccess(rootBean.data!!)
                    } else {
                        publishFail(rootBean.code,rootBean.msg)
                    }
                }
        }
    }
    /**
     * A non-empty string is parsed into a WorkTypeProperties list and serialized again by
     * JsonProxy before sending; null or empty input gives an empty string.
     */
    private fun getWorkTypeProperties(workTypeProperties: String?) = if (!workTypeProperties.isNullOrEmpty()){
       // 将 JSON 字符串转换为List<WorkTypeProperties>
        val propertiesList = JsonProxy.instance().jsonToList(workTypeProperties, WorkTypeProperties::class.java)
        // 将List<WorkTypeProperties>转换为 JSON 字符串
        JsonProxy.instance().toJson(propertiesList)
    } else workTypeProperties.orEmpty()

    //region 发布成功，跳转到结果
    private var showToastText: String = ""
    /**
     * showToastText is set only on the bean-use path in publishFail when the configuration prefers
     * a toast; it then replaces the default success toast.
     */
    private fun publishSuccess(result: PublishRecruitmentResult) {
        // Posted before anything else, so the refresh happens whichever branch follows.
        WorkDataBusManager.postRefreshEnterpriseSpecialHome(Any())

        // Toast priority is annual-rights use first, then the stored guide text, then the plain
        // success message.
        if (isUseAnnualRights()){
            JgjCommonToast.instance().showShortToast(activity, "已消耗一次年度套餐发布岗位权益",1)
        } else if (showToastText.isNotEmpty()){
            JgjCommonToast.instance().showLongToast(activity, showToastText,0)
        } else {
            JgjCommonToast.instance().showShortToast(activity, "发布成功",1)
        }
        // With labels, the label selection page opens with the result, employment type, level-3
        // ids, skills and labels. Without labels, only fromPage 2 navigates to the recruit list.
        if (!labelList.isNullOrEmpty()) {//工种有关联标签
            EnterpriseRecruitSelectLabelActivity.startActivity(activity,
                result,
                employmentType,
                workTypeLevel3List?.mapNotNull { it.id }?.toArrayList(),
                selectedSkillIdList?.toArrayList(),
                labelList!!.toArrayList(),
                recruitmentResult?.work_info?.pro_title.orEmpty(),
                "",
                getPrecinctCate())
        } else {
            if (fromPage == 2) {
                WorkARouteNavigationUtil.navigationMyRecruit(isFromAi = true, precinctCate = getPrecinctCate())
            }
        }

        successCallBack?.invoke()

        // For fromPage 2 the host activity is closed after the callback, whichever branch ran
        // above.
        if (fromPage == 2) {
            activity.finish()
        }
    }
    //endregion

    private fun publishFail(code: Int, msg :String){
        // 4007 opens recharge, 9200 shows the enterprise certification tips, 9201 and 9202 try a
        // bean-paid publish, and any other code shows msg as a toast.
        when(code){
            4007 -> {
                jumpToChargeBean()
            }
            9200->{
                // Each button also records a click event; its seat number gets its title from
                // getClickButtonMarkTitle.
                DialogEnterpriseAuthTips.showDialog(activity,
                    cancelListener = { clickButtonMark(11)
                    }, confirmListener = { jumpToEnterpriseAuthPage();clickButtonMark(12) }, closeListener = { clickButtonMark(9)
                    })
            }
            9201,9202->{
               //判断当前用户豆子是否够
                if (isUserBeanEnough()){
                    getEnterpriseRecruitGuideText(workTypeLevel3List){
                        // When a guide text exists and config value 2 is set, the text is stored
                        // for the success toast and the post is submitted at once. Otherwise a
                        // dialog asks first, and a dialog that is not shown submits directly. A
                        // null text submits with beans without any prompt.
                        it?.let {
                            if (SetupConfigManager.jgjRecruitShowDialogOrToast == 2) {
                                showToastText =  it//以toast展示提示
                                submit(true)
                            } else
                            {
                                val showed = DialogEnterpriseRecruitUseBeanTips.showDialog(activity,
                                    it,
                                    { this.submit(true) })
                                // 弹窗没有展示时直接发布
                                if (!showed) submit(true)
                            }

                        }?:let {
                            submit(true)
                        }
                    }
                } else {//->跳转充值豆子
                    jumpToChargeBean()
                }
            }
            else->{
                JgjCommonToast.instance().showShortToast(activity, msg, -2)
            }
        }
    }

    private fun getEnterpriseRecruitGuideText(workTypeList: List<WorkTypeDto>?, callBack : (String?)->Unit){
        // Ids are joined with commas, so types 12 and 34 give "12,34"; a null list sends an empty
        // string.
        val workTypeIds =  workTypeList?.joinToString(",") { "${it.id}" }?:""
        disposeGuideText = PublishRecruitmentRepository.getEnterpriseRecruitGuideText(workType = workTypeIds)
            .observeMain()
            .exceptionSystemOrBusiness()
            .toastException(UnaidedTipsProcessor(activity))
            .loading(ActivityLoadingCountProcessor(activity, activity))
            .subscribe({
                if (it.success()){
                    val text = it.data?.guideText
                    //是动豆，并且dialog提示，返回提示语句
                    if (it.data?.isBeanType()==true && it.data?.showType == 1) {
                        val dialogTitle = it.data?.dialogTitle
                        val dialogGuideText = it.data?.dialogGuideText
                        val dialogTipsTitle = it.data?.dialogTipsTitle

                        if (dialogTitle.isNullOrEmpty() && dialogGuideText.isNullOrEmpty() && dialogTipsTitle.isNullOrEmpty()){
                            callBack(text)
                        } else{
                            callBack(null)
                        }
                     }else {
                         callBack(null)
                    }
                }else{
                    callBack(null)
                }
            },
                {
                    callBack(null)
                }
            )
    }

    private fun jumpToChargeBean(){
        // The recharge page gets the same comma-joined level-3 ids and specialId; whether the vip
        // tab is active comes from the companion's cached random draw.
        val workTypeIds =  workTypeLevel3List?.joinToString(",") { "${it.id}" }?:""

        CommonH5NavigationUtil.jumpToChargeBeanAndVip(workTypeIds,specialId,isActiveVipTab(),{
            //充值成功后按充值类型重新发布
            if (PublishWorkChargeResultJsBridge.isChargeSuccess()){
                when(PublishWorkChargeResultJsBridge.chargeType){
                    1->{//缺少动豆
                        this.submit(true)
                    }
                    2->{//前往购买权益
                        this.submit()
                    }

                }

            }
        })
    }
    private fun jumpToEnterpriseAuthPage(){
        // Either page refreshes company info on return, which updates isEnterpriseAuth but does
        // not restart the publish.
        if (isEnterpriseChecking){
            CommonH5NavigationUtil.jumpToEnterpriseAuthingPage { this.getCompanyInfo() }
        } else {
            CommonH5NavigationUtil.jumpToEnterpriseAuthPage { this.getCompanyInfo() }
        }
    }
    //弹窗按钮点击埋点
    private fun clickButtonMark(seat: Int){
        // The click is recorded under a fixed page path, and seat serves both as the position and
        // as the key for the title.
        AppMarKEventUtil.initialize().clickButtonRealTime("/enterprise/publish/recruit/info",
            getClickButtonMarkTitle(seat),
            seat,
            "popup")
    }

    //埋点Title
    private fun getClickButtonMarkTitle(seat: Int): String {
         // Seats 11 and 12 are matched only in the inner when; an unmatched seat gives an empty
         // title.
         return when(seat) {
             8,18->"购买企业VIP"
             9,16,13,3,6 ->"关闭"
             7,17->"使用开工豆"
             // 11 企业认证-暂不认证，12 企业认证-去企业认证
             else -> {
                 when(seat){
                     4,14->"取消"
                     5,15->"确定"
                     11->"暂不认证"
                     12->"去企业认证"
                     else -> ""
                 }
            }
        }
    }

     /**
      * Empty when the level-1 type is unresolved, so both category checks below are then false.
      */
     private fun getPrecinctCate() = level1WorkType?.precinctCate.orEmpty()
    //是否是A类工种
    private fun workTypeIsA() = "A" ==  getPrecinctCate()

    private fun workTypeIsB() = "B" ==  getPrecinctCate()

    //是否需要显示实名认证弹窗
    private fun isNeedRealNameAuth() =  isFreeRecruit && !UserManager.isVerified() && workTypeIsA() && getPubVipNum() <=0

    //是否需要显示企业认证弹窗
    private fun isNeedEnterpriseAuth() =  isFreeRecruit && !isEnterpriseAuth && workTypeIsB() && getPubVipNum() <= 0

    //是否需要显示实名认证成功的dialog
    private fun isShowRealNameAuthSuccess() = isFreeRecruit && UserManager.isVerified() && workTypeIsA() && !DialogRecruitRealNameAndEnterpriseAuthSuccess.isShowedForRealNameAuth()

    //是否应该显示企业认证成功的提示框
    private fun isShowEnterpriseAuthSuccess() = isFreeRecruit && isEnterpriseAuth && workTypeIsB() && !DialogRecruitRealNameAndEnterpriseAuthSuccess.isShowedForEnterpriseAuth()

    //获取发布查询接口返回的弹窗类型
    private fun getPubAPopUp() = recruitConf?.pubAPopUp

    //获取配置的免费次数
    private fun getAConfFreeNum() = recruitConf?.aConfFreeNum?:0

    //免费次数对应的天数
    private fun getFreeDays() = recruitConf?.freeDays?:0

    //获取本次发布岗位需要消耗的豆子数
    private fun getNeedBeanNum() = recruitConf?.beanNum?:0

    //获取vip权限次数
    private fun getPubVipNum() = recruitConf?.pubVipNum?:0

    //判断用户为vip并且购买次数用完了
    private fun isVipAndNoVipNum() = recruitConf?.isVip == 1 && recruitConf?.pubVipNum == 0

    //判断用户豆子是否够
    private fun isUserBeanEnough() = UserManager.userBeans >= getNeedBeanNum()

    //企业发布岗位套餐权益
    private fun isHaveRights() = recruitConf?.annualConsumeNum?:0 >0

    /**
     * True only when annual count remains and pubRightTypeToUse is 2; isHaveRights checks the
     * count alone.
     */
    fun isUseAnnualRights():Boolean{//有年度权益次数并且本次使用年度权益
        return (recruitConf?.annualConsumeNum ?: 0) > 0 && recruitConf?.pubRightTypeToUse == 2
    }

    companion object
    {
        // -1 means no draw has happened yet. The value lives in the companion, so one draw is
        // shared by all instances for the life of the process.
        private var chargePageRandomAB =-1
        private fun getRandomNumber() :Int
        {
            if (chargePageRandomAB == -1)
            {
                // Drawn once from the AB setting in SetupConfigManager; later calls return the
                // cached value.
                chargePageRandomAB = RandomUtil.generateRandomNumber(SetupConfigManager.jgjChargePageABTest)
            }
            return chargePageRandomAB
        }

        //AB测试：充值页面是否激活vip tab
        fun isActiveVipTab() = getRandomNumber() == 1
    }

    //工种数据服务
    internal val mWorkTypeService: WorkTypeService = WorkTypeService(activity.application)

}
