package com.torlanex.workimpl.ui.publishrecruit.viewmodel

import android.app.Application
import android.text.Spannable
import androidx.core.content.ContextCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.workimpl.bean.dto.resp.EnterpriseRecruitmentModifyPayDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitFreeBean
import com.torlanex.workimpl.bean.publishrecruit.EnterpriseRecruitGuideTextBean
import com.torlanex.workimpl.bean.publishrecruit.PublishDescribeBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.net.MApiOfWork
import com.torlanex.workimpl.repo.PublishRecruitmentRepository
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRecruitRealNameAndEnterpriseAuthSuccess
import com.torlanex.workimpl.ui.publishrecruit.manager.GenerateWaitPublishManager
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.jz.basic.json.JsonProxy
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.network.ApiManager
import com.jz.common.bean.CompanyInfoBean
import com.jz.common.bean.EnterpriseEquityBean
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.compat.util.RxBus
import com.jz.common.keel.model.dto.setupconfig.RawSystemConfig
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.UserManager
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.extension.exceptionBusiness
import com.jz.scaffold.extension.exceptionSystem
import com.jz.scaffold.extension.exceptionSystemOrBusiness
import com.jz.scaffold.extension.loading
import com.jz.scaffold.extension.observeMain
import com.jz.scaffold.extension.subscribeIo
import com.jz.scaffold.extension.toJsonString
import com.jz.scaffold.extension.toastException
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit

/**
 * description：企业通用 发布招聘 ViewModel
 */
class EnterpriseRecruitViewModel(app: Application) : BaseEnterpriseRecruitViewModel(app) {

    /**
     * Filled only by the RxBus subscription in init, so any RxBusAddressBean published on the bus
     * replaces the current address.
     */
    val address = MutableLiveData<RxBusAddressBean>()

    /**
     * 验证码
     */
    val messageCode = MutableLiveData<Any>()

    /**
     * 标签配置信息
     */
    val labels = MutableLiveData<List<WorkLabelsBean>>()

    /**
     * 存储信息
     */
    val cache = MutableLiveData<PublishRecruitmentResult>()

    /**
     * 默认标签
     * [defaultLabels] 的值必须是在 [iniDefaultData] 方法中  result 的  默认 label
     */
    private val defaultLabels = MutableLiveData<List<WorkLabelsBean>>()

    /**
     * A类工种的权益
     */
    val equity = MutableLiveData<EnterpriseEquityBean>()

    /**
     * 发布结果
     */
    val publish = MutableLiveData<PublishRecruitmentResult>()

    /**
     * 处理 RxJava 流程中产生的异常
     */
    val exception = MutableLiveData<Throwable>()

    /**
     * 存储三级工种
     */
    val cacheWorkType3 = MutableLiveData<List<WorkTypeDto>>()
    /**
     * 存储选择的二级工种
     */
    val cacheWorkType2 = MutableLiveData<List<WorkTypeDto>>()

    /**
     * Written by getDescribe with the repository's response.
     */
    val describe = MutableLiveData<PublishDescribeBean>()

    /**
     * Receives the whole response when submit gets a non-zero business code, so the UI can act on
     * that code itself.
     */
    val publishBusinessCode = MutableLiveData<RespRoot<PublishRecruitmentResult>>()

    /**
     * 招聘引导文案中 弹窗文案的数据
     */
    val dialogGuideTextLiveData = MutableLiveData<EnterpriseRecruitGuideTextBean>()


    /**
     * 提交按钮文案， 跟随权益查询一起处理
     */
    val submitButtonTextLiveData = MutableLiveData<String>()

    /**
     * 权益消耗 文案，权益查询一起处理
     */
    val rightsTextLiveData = MutableLiveData<Spannable>()

    /**
     * Tips 权益文案、B类工种IDS、配置
     */
    val mEquityTipsLiveData = MutableLiveData<RawSystemConfig>()

    /**
     * 免费名额信息
     */
    var recruitConf: EnterpriseRecruitFreeBean? = null
        /**
         * Written only by getRightsConfig on a successful response; until then every getter below
         * falls back to 0 or null.
         */
        private set

    /**
     * 历史数据  用于是否显示信息未保存弹窗
     */
    var oldResult: PublishRecruitmentResult? = null

    /**
     * 历史数据  用于是否显示信息未保存弹窗
     */
    var oldAddress: RxBusAddressBean? = null

    /**
     * 历史数据  用于是否显示信息未保存弹窗
     */
    var oldSelectedLevel3: List<Long>? = null

    /**
     * 当前选择的一级工种
     */
    private var level1WorkType: WorkTypeDto? = null

    /**
     * 编辑招聘信息是否需要支付
     */
    private val mModifyPayLive = MutableLiveData<EnterpriseRecruitmentModifyPayDto>()

    /**
     * Read-only view of mModifyPayLive; checkEnterpriseModifyPay posts a value on both success and
     * failure.
     */
    val modifyPayLive: LiveData<EnterpriseRecruitmentModifyPayDto>
        get() = mModifyPayLive

    /**
     * 是否企业认证通过
     */
    private var isEnterpriseAuth = false

    /**
     * 是否企业认证中
     */
    private var enterpriseChecking = false

    /**
     * 用于判断是否免费发布
     */
    private var isFreeRecruit = false

    /**
     * 待发布id
     */
    private var waitPublishPid = 0

    init {
        // postValue is used because the bus may emit off the main thread.
        add(RxBus.getDefault().toFlowable(RxBusAddressBean::class.java).subscribe {
            address.postValue(it)
        })
    }

    /**
     * 二级工类ID
     */
    val workTypeLevel2Id
        get() = cacheWorkType2.value.orEmpty().getOrNull(0)?.pid?.toInt() ?: 0



    /**
     * 初始化 默认数据：标签等
     * @param type 企业类型
     * @param specialId 特殊id
     * @param result 历史数据，编辑模式下不为 null
     * @param selectedLevel3 三级工类ids
     */
    fun iniDefaultData(type: Int, specialId: Int, result: PublishRecruitmentResult?, selectedLevel3: List<Long>?) {
        // Set synchronously, before the async chain runs, so isShowDetentionDialog can see the
        // edit-mode data straight away.
        this.oldResult = result

        // Pipeline: loadDefaultLabels turns the type and the history into a list of
        // WorkTypeProperties, and loadDefaultLabelsSource flat-maps that into the label list.
        // Errors go to onDefaultLabelsError, and the empty error consumer then swallows them.
        add(
            Observable.just(0)
                // 1. 加载默认标签
                .map { loadDefaultLabels(it, type, result) }
                // 2. 加载默认标签数据源, 基于源数据结果进行流程分发
                .flatMap { loadDefaultLabelsSource(it, selectedLevel3, type, specialId) }
                // 3. 切换到 IO 线程
                .subscribeIo()
                // 4. 错误处理
                .doOnError { onDefaultLabelsError(it) }
                // 5. 将结果设置到 LiveData 以供 UI 绑定
                .subscribe({
                    // defaultLabels is posted before labels. Both receive the same list instance,
                    // so when computeResetLabels later resets the defaults in place, the same
                    // objects that labels held are changed too.
                    defaultLabels.postValue(it)
                    labels.postValue(it)
                }, { }))
    }

    /**
     * 查询一级工种
     */
    private fun queryLevel1WorkType(level2: List<WorkTypeDto>) {
        // 在 IO 调度器中查询
        viewModelScope.launch(Dispatchers.IO) {
            // Runs on the IO dispatcher and writes level1WorkType from that thread. Until the
            // query finishes, getPrecinctCate still falls back to the previous level-1 value.
            loadLevel1WorkType(level2)
        }
    }

    /**
     * 重新加载标签数据
     * @param workTypesLevel2 选择的更改后的二级工类数据
     */
    fun resetLabels(workTypesLevel2: List<WorkTypeDto>) {

        val oldTypes2 = this.cacheWorkType2.value.orEmpty().mapNotNull { it.id }.toSet()
        val newTypes2 = workTypesLevel2.mapNotNull { it.id }.toSet()

        // setValue requires the main thread, so resetLabels must be called from it.
        this.cacheWorkType2.value = workTypesLevel2
        // Runs before the early return, so the cache and the level-1 lookup are updated even when
        // the label structure is kept.
        queryLevel1WorkType(workTypesLevel2)
        // 两次选择的 id 相同就不重新构建标签数据结构
        if (oldTypes2.all { it in newTypes2 } && newTypes2.all { it in oldTypes2 }) {
            // The two-way containment check is set equality. Example: old ids {1,2} and new ids
            // {2,1} return here, while {1} and {1,2} go on to rebuild the labels.
            return
        }
        add(Observable.just(workTypesLevel2)
            // 1. 计算重置标签
            .map { computeResetLabels(it) }
            // 输出重置后的标签
            .doOnNext { labelsLog("重置后 ==>", it) }
            // 2. 切换到 IO 线程
            .subscribeIo()
            // 3. 发送重置结果 并 存储数据到 当前选择标签 LiveData 中
            .subscribe { labels.postValue(it) })
    }

    /**
     * 计算出重置后的标签结构
     * @param level2WorkTypes 选择的更改后的二级工类数据
     */
    private fun computeResetLabels(level2WorkTypes: List<WorkTypeDto>): List<WorkLabelsBean> {
        // With no level-2 selection, the defaults come back with every tag unchecked and every
        // editable tag's name cleared. The list returned is the same defaultLabels instance,
        // mutated in place.
        if (level2WorkTypes.isEmpty()) {
            val defLabels = defaultLabels.value.orEmpty()
            // 将defLabels中的所有标签的都恢复成未被选择状态
            defLabels.forEach {
                it.list.forEach { tag ->
                    tag.setCheck(false)
                    tag.setName(if (tag.isEdit) "" else tag.getName())
                }
            }
            return defLabels
        }
        // 1. 收集所有的标签
        val allTags = level2WorkTypes.flatMap { t -> t.tags.orEmpty().filterNotNull() }
        // 2. 标签属性的真实 bean 集合
        val realTagBeans = allTags.map { t -> Gson().fromJson<WorkLabelsBean>(t.toJsonString(), object : TypeToken<WorkLabelsBean?>() {}.type) }

        // 3. 通过流式操作一次性完成所有处理
        return realTagBeans
            // 对真实bean根据  label_name+type 联合去重
            .asSequence().distinctBy { bean -> bean.labelName + "-" + bean.type }
            // 过滤掉 id 已经在默认标签中出现过的
            .filter { bean ->
                val id = bean.id
                // Drops any bean whose id already appears in a default label's list. This filter
                // runs before onEach sets the id to -1, so it compares the original ids.
                defaultLabels.value.orEmpty().none { it -> it.list.any { l -> l.id == id } }
            }
            .onEach {
                // 标记为不可编辑
                it.setEdit(false)
                // 设置类型为对应的枚举值（工种）
                it.tagType = WorkLabelsBean.TagTypeEnum.Worktype
                // 设置 id 为 -1
                it.id = -1
            }
            .sortedWith { bean1: WorkLabelsBean, bean2: WorkLabelsBean ->
                // 可编辑的排在前面，其余保持原顺序
                when {
                    bean1.isEdit && !bean2.isEdit -> -1

                    !bean1.isEdit && bean2.isEdit -> 1

                    else -> 0
                }
            }.toList()
    }

    /**
     * 设置 发布 id
     * @param waitPublishPid Long?
     */
    fun setWaitPublishPid(waitPublishPid: Long?) {
        // A null id is stored as 0, which the callers treat as "no pending draft" through their >
        // 0 checks.
        this.waitPublishPid = (waitPublishPid ?: 0L).toInt()
    }

    /**
     * 发布 / 编辑 入职登记表发布
     * @param selectSkillData 技能
     * @param params 企业招聘信息
     * @param workTypes 工类信息
     * @param isPublish 是否是发布到平台，否是仅保存
     */
    fun submit(selectSkillData: MutableList<Int>?, params: Map<String, Any?>, workTypes: List<WorkTypeDto>, isPublish: Boolean = true) {
        // 1. 构建包含标签信息的工类属性
        add(Observable.just(0)
            .map { buildSubmitWorkTypes(it, isPublish, workTypes, selectSkillData) }
            // 2. 构建参数
            .map { buildSubmitParams(it, params, isPublish) }
            .doOnNext { logSubmitParams(it) }
            // 3. 提交请求
            .flatMap { submitRequest(it) }
            // 延迟一秒钟
            .delay(1, TimeUnit.SECONDS)
            // 4. 展示页面 loading
            .loading(this)
            // 处理业务层异常
            .exceptionBusiness {
                // A non-zero code posts the full response to publishBusinessCode and returns a
                // BusinessException. Code 0 clears the cached publish info and returns null.
                if (it.code != 0) {
                    publishBusinessCode.postValue(it)
                    BusinessException(0, "")
                } else {
                    // 成功后清除缓存
                    WorkPublishRecruitUtil.removeCachePublishRecruitInfo()
                    null
                }
            }
            .exceptionSystem()
            // 5. 错误处理并 toast 异常
            .toastException(this)
            // 6. 切换到io线程
            .subscribeIo()
            // 7. 结果处理
            .subscribe({ publish.postValue(it.data) }, { exception.postValue(it) }))
    }

    /**
     * 保存到待发布
     */
    fun generateWaitPublish(selectSkillData: MutableList<Int>?, params: Map<String, Any?>, workTypes: List<WorkTypeDto>) {
        // If building the properties throws, an empty list is used and the draft is still
        // generated. Labels are passed as empty here.
        var workTypeProperties = emptyList<WorkTypeProperties>()
        try {
            workTypeProperties = getWorkTypePropertiesList(workTypes, emptyList(), selectSkillData)
        } catch (e: Exception) {
            workTypeProperties = emptyList()
        }
        // Unlike submit, this map keeps null-valued entries from params.
        val data: MutableMap<String, Any?> = params.toMutableMap()
        data["work_type_properties"] = workTypeProperties.toJsonString()
        // The draft uses pending_stage 1, while a publish of an existing draft in
        // SubmitParamsFunction sends 2.
        data["pending_stage"] = 1
        // The id is added only when a draft id has been set, so a first save sends no id.
        if (waitPublishPid > 0) {
            data["id"] = waitPublishPid
        }
        GenerateWaitPublishManager.generateWaitPublish(data)
    }

    /**
     * 获取招聘引导文案中 弹窗文案的数据
     * @param workTypeList 工类列表
     */
    fun getEnterpriseRecruitGuideText(workTypeList: List<WorkTypeDto>?, callBack: (String?) -> Unit) {
        // Ids are joined with commas, for example "12,15". A null list gives an empty string.
        val workTypeIds = workTypeList?.joinToString(",") { t -> t.workTypeIdOf() } ?: ""
        add(
            PublishRecruitmentRepository.getEnterpriseRecruitGuideText(
                workTypeIds
            ).observeMain().exceptionBusiness().toastException(this).loading(this).subscribe({ GuideTextSuccessHandler(callBack)(it) }, { callBack(null) })
        )
    }


    /**
     * 企业认证信息
     */
    fun getCompanyInfo() {
        // Only a successful response updates the two flags. A failed call leaves their previous
        // values, which start as false.
        add(CommonRepository.getCompanyInfo().subscribeIo().exceptionSystemOrBusiness().toastException(this).loading(this).subscribe {
            if (it.success()) {
                val info = it.data.company_info
                isEnterpriseAuth = CompanyInfoBean.isCertified(info)
                enterpriseChecking = CompanyInfoBean.isChecking(info)
            }
        })
    }

    /**
     * 权益配置信息
     */
    fun getRightsConfig(specialId: Int) {
        // Returns without any request when no level-2 type is cached. The first level-2 type's pid
        // is sent as the level-1 id.
        val workTypeLevel1Id = cacheWorkType2.value?.firstOrNull()?.pid ?: return
        // The third argument is 1 only for A-kind work types when the user is verified, and null
        // otherwise.
        add(PublishRecruitmentRepository.getEnterpriseRecruitFreeNum(specialId, workTypeLevel1Id, if (workTypeIsA() && UserManager.isVerified()) 1 else null).observeMain().exceptionBusiness().toastException(this)
            .loading(this)
            .subscribe {
                val data = it.data
                if (it.success() && data != null) {
                    // Stored before the two calls below because showRights, through
                    // isUseAnnualRights, reads recruitConf.
                    recruitConf = data
                    setSubmitButtonText(data)
                    showRights(data.annualConsumeNum)
                }
            })
    }

    /**
     * 设置提交按钮文案
     * @param data EnterpriseRecruitFreeBean
     */
    private fun setSubmitButtonText(data: EnterpriseRecruitFreeBean) {
        // Reset on each call, and then set again only by the free branches below, so a stale true
        // cannot survive a refresh.
        isFreeRecruit = false
        // 仅 A、B 类工种展示「免费发布」，其他工种为「提交」
        // 1、如果「免费次数」等于「配置次数」或免费，那么按钮为「免费发布」
        // 2、如果「免费次数」大于 0 且小于「配置次数」，那么按钮为「免费发布（剩余N次）」
        // 3、如果没有免费权益且「会员发布次数」>0，按钮为「提交」
        val submitButtonText = if (workTypeIsA() || workTypeIsB()) {
            val aFreeNum = data.aFreeNum ?: 0 // 免费次数
            val aConfFreeNum = data.aConfFreeNum ?: 0 // 配置次数
            val isFree = data.aIsFree == 1 // 是否免费
            // Example: aFreeNum 5 and aConfFreeNum 5 give 免费发布. With aFreeNum 0, only aIsFree == 1
            // makes the text free.
            var text = if ((aFreeNum != 0 && aFreeNum == aConfFreeNum) || isFree) {
                //按钮为「免费发布」
                isFreeRecruit = true
                "免费发布"
            } else {
                "提交"
            }
            // Example: aFreeNum 2 and aConfFreeNum 5 give 免费发布（剩余2次）. With aFreeNum 0 or 5 this
            // branch is skipped.
            if (aFreeNum in 1..<aConfFreeNum) {
                text = "免费发布（剩余${aFreeNum}次）"
                isFreeRecruit = true
            }
            // The free text is kept only when a verified A-kind or enterprise-authed B-kind user
            // has free rights, or when no VIP publish count remains. Example: an unverified A-kind
            // user with pubVipNum 3 gets 提交, although isFreeRecruit stays true.
            if (isHaveAFreeRights() || isHaveBFreeRights() || getPubVipNum() <= 0) {
                text
            } else {
                "提交"
            }
        } else {
            "提交"
        }
        // setValue on the main thread; getRightsConfig reaches it after observeMain.
        this.submitButtonTextLiveData.value = submitButtonText
    }

    /**
     * IDS工类的权益信息
     */
    fun getEnterpriseEquity() {
        // Errors are ignored, and equity keeps its last value.
        add(WorkRepository().getEnterpriseEquity().subscribeIo().exceptionSystemOrBusiness().subscribe({
            equity.postValue(it.data)
        }, { }))
    }

    /**
     * 展示权益
     * @param num 消耗的权益次数
     */
    private fun showRights(num: Int?) {

        // The text is shown only when more than zero rights are consumed and the annual rights
        // type applies; otherwise it is cleared to null.
        if (num != null && num > 0 && isUseAnnualRights()) {
            // 展示消耗权益次数
            val primaryColor = ContextCompat.getColor(getApplication<Application>(), com.jz.workimpl.R.color.scaffold_primary)
            // The count is drawn in the primary color at size 20, and the trailing words in the
            // primary color only.
            val spannableText = SpanTextHelper().append("消耗 ").append(num.toString(), primaryColor, 20)
                .append("次权益次数", primaryColor).build()
            this.rightsTextLiveData.value = spannableText
        } else {
            this.rightsTextLiveData.value = null
        }
    }

    /**
     * 是否有年度权益次数
     */
    private fun isHaveAnnualRights(): Boolean = (recruitConf?.annualConsumeNum ?: 0) > 0

    /**
     * 是否使用年度权益次数
     */
    fun isUseAnnualRights(): Boolean {
        // 有年度权益次数
        if ((recruitConf?.annualConsumeNum ?: 0) > 0) {
            // 用于消耗的权益类型为 2 时使用权益次数
            val useRightsType = recruitConf?.pubRightTypeToUse ?: 0
            // The annual count applies only when pubRightTypeToUse is 2. Any other value, or a
            // missing one, returns false.
            return useRightsType == 2
        }
        return false
    }

    /**
     * 是否需要实名
     * @return Boolean
     */
    fun isNeedRealNameAuth() = isFreeRecruit && !UserManager.isVerified() && workTypeIsA() && getPubVipNum() <= 0

    /**
     * 是否需要企业认证
     * @return Boolean
     */
    fun isNeedEnterpriseAuth() = isFreeRecruit && !(isEnterpriseAuth) && workTypeIsB() && getPubVipNum() <= 0

    /**
     * 是否有实名权益
     */
    private fun isHaveAFreeRights() = (isFreeRecruit && UserManager.isVerified() && workTypeIsA())

    /**
     * 是否有企业权益
     */
    private fun isHaveBFreeRights() = (isFreeRecruit && isEnterpriseAuth && workTypeIsB())

    /**
     * 是否显示实名认证成功弹窗
     */
    fun isShowRealNameAuthSuccess() = isHaveAFreeRights() && !DialogRecruitRealNameAndEnterpriseAuthSuccess.isShowedForRealNameAuth()

    /**
     * 是否显示企业认证成功弹窗
     */
    fun isShowEnterpriseAuthSuccess() = isHaveBFreeRights() && !DialogRecruitRealNameAndEnterpriseAuthSuccess.isShowedForEnterpriseAuth()

    /**
     * 是不是企业认证正在审核中
     * @return Boolean
     */
    fun isEnterpriseChecking() = this.enterpriseChecking

    /**
     * This getter and the ones below read recruitConf and return null or 0 until getRightsConfig
     * has succeeded.
     */
    fun getPubAPopUp() = recruitConf?.pubAPopUp

    /**
     * 只针对实名认证工种在认证流程中默认免费次数
     */
    fun getAConfFreeNum() = recruitConf?.aConfFreeNum ?: 0

    fun getFreeDays() = recruitConf?.freeDays ?: 0

    fun getPubVipNum() = recruitConf?.pubVipNum ?: 0

    /**
     * False whenever recruitConf is null, because the null comparison fails.
     */
    fun isVipAndNoVipNum() = recruitConf?.isVip() == 1 && recruitConf?.pubVipNum == 0

    fun getNeedBeanNum() = recruitConf?.beanNum ?: 0

    /**
     * Before recruitConf loads, the required number is 0, so any non-negative bean balance counts
     * as enough.
     */
    fun isUserBeanEnough() = UserManager.getUserBeans() >= getNeedBeanNum()

    /**
     * 一级工种 id
     * @return Long
     */
    fun getLevel1WorkTypeId() = cacheWorkType2.value.orEmpty().firstOrNull()?.pid ?: 0L

    /**
     * 获取验证码
     * @param phone 手机号
     */
    fun getMsgCode(phone: String) {
        add(CommonRepository.getPhoneCode(phone, 7).exceptionSystemOrBusiness().toastException(this).loading(this).subscribe {
            // The posted object carries no data; observers react to the emission alone.
            messageCode.postValue(Any())
        })
    }

    /**
     * 获取权益提示文案配置
     */
    fun getEquityTipsText() {
        // The four config keys are fetched in one comma-joined request. Failures are ignored, and
        // the LiveData changes only on success with non-null data.
        add(CommonRepository.getRawSystemConfigByKey(
            listOf(
                "jgj_recruit_equity_tips_enterprise_work_type",
                "jgj_recruit_equity_tips_no_work_type",
                "jgj_recruit_equity_tips_architecture_work_type_1",
                "jgj_recruit_equity_tips_architecture_work_type_2"
            ).joinToString(",")
        )
            .observeMain()
            .subscribe({
                val data = it.data
                if (it.success() && data != null) {
                    this.mEquityTipsLiveData.value = data
                }
            }, { }))
    }

    fun getDescribe(describe: String) {
        add(PublishRecruitmentRepository
            .getPublishDescribe(PublishDescribeBean(describe))
            .loading(this).subscribe(this.describe::postValue))
    }

    /**
     * 获得工种分类
     * @return String
     */
    fun getPrecinctCate(): String {
        // Precedence: the first cached level-2 type's category when it is non-empty, then the
        // queried level-1 type's category, then "". Example: an empty level-2 category with
        // level-1 "B" gives "B".
        val precinctCate = cacheWorkType2.value?.firstOrNull()?.precinctCate.orEmpty()
        return when {
            precinctCate.isNotEmpty() -> {
                precinctCate
            }

            null != level1WorkType -> {
                level1WorkType?.precinctCate.orEmpty()
            }

            else -> ""
        }
    }

    /**
     * 判断是否是A类工种
     * @return Boolean
     */
    fun workTypeIsA() = "A" == getPrecinctCate()

    /**
     * 判断是否是B类工种
     * @return Boolean
     */
    fun workTypeIsB() = "B" == getPrecinctCate()

    /**
     * 点击返回时是否要显示信息未保存弹窗
     * @param title 标题
     * @param address 地址
     * @param workTypeList 工种
     * @param jobDetail 详细信息
     * @param selectSkillData 技能
     * @param isClickPerfectLabel 是否点击过完善标签
     * @return Boolean
     */
    fun isShowDetentionDialog(title: String, address: RxBusAddressBean?, workTypeList: List<WorkTypeDto>?, jobDetail: String, selectSkillData: MutableList<Int>?, isClickPerfectLabel: Boolean): Boolean {
        // Returns false outside edit mode (no oldResult) or when no address is given, so no dialog
        // is shown.
        if (null == oldResult || null == address) return false
        val oldSelectedLevel3 = this@EnterpriseRecruitViewModel.oldSelectedLevel3?.toSet()
        // These are compared as sets, so the order of work types does not matter. If
        // oldSelectedLevel3 is null, the null set never equals the new set and the work types
        // count as changed.
        val newSelectedLevel3 = workTypeList?.map { it.id }.orEmpty().toSet()
        val proTitle = oldResult?.work_info?.pro_title
        val workType3IsSame: Boolean
        // 标签
        workType3IsSame = if (isClickPerfectLabel) {
            // 点击完善标签，需判断标签部分前后是否一致
            val newLabels = getWorkTypePropertiesList(workTypeList ?: emptyList(), labels.value ?: emptyList(), selectSkillData, false)
            // The old properties are parsed from the JSON string stored on the history record.
            val oldList = JsonProxy.instance().jsonToList(oldResult?.work_info?.work_type_properties, WorkTypeProperties::class.java)
            WorkPublishRecruitUtil.workTypePropertiesIsSame(oldList, newLabels)
        } else {
            true
        }
        // Any difference in title, address, level-3 ids, description or labels makes the dialog
        // show.
        val isSame = (title == proTitle && WorkPublishRecruitUtil.addressIsSame(oldAddress, address) && newSelectedLevel3 == oldSelectedLevel3 && jobDetail == oldResult?.work_info?.pro_description && workType3IsSame)
        return !isSame
    }

    /**
     * 收费字段是否被修改
     * 工种、地址、标题被修改
     * @param workTypeList 工种
     * @param address 地址
     * @param title 标题
     * @return Boolean
     */
    fun paidFieldsModified(workTypeList: List<WorkTypeDto>?, address: RxBusAddressBean?, title: String): Boolean {
        // Same comparison as in isShowDetentionDialog, minus the description and labels. With no
        // oldResult, the null old title never equals the non-null title, so the result is true.
        val oldSelectedLevel3 = this@EnterpriseRecruitViewModel.oldSelectedLevel3?.toSet()
        val newSelectedLevel3 = workTypeList?.map { it.id }.orEmpty().toSet()
        val oldTitle = oldResult?.work_info?.pro_title
        return !(newSelectedLevel3 == oldSelectedLevel3 && WorkPublishRecruitUtil.addressIsSame(oldAddress, address) && oldTitle == title)
    }

    /**
     * 检测编辑招聘信息是否需要支付 招聘费用
     */
    fun checkEnterpriseModifyPay(pid: Long?) {
        add(ApiManager.getAnnotationApiService(MApiOfWork::class.java)
            .checkEnterpriseRecruitmentModifyPay(pid)
            .subscribeOn(Schedulers.io())
            .compose(LoadingCountProcessTransformer(this))
            .compose(BusinessParamUnpackTransformer())
            .subscribe({
                mModifyPayLive.postValue(it)
            }, {
                // On any error a (0, 0) DTO is posted, so observers always receive a value.
                mModifyPayLive.postValue(EnterpriseRecruitmentModifyPayDto(0, 0))
            }))
    }

    /**
     * Finishes the submit params: it adds the properties JSON, the draft id with pending_stage 2
     * when publishing a saved draft, and is_annual 1 whenever the annual consume count is above
     * zero.
     */
    private class SubmitParamsFunction(
        private val params: Map<String, Any>,
        private val isPublish: Boolean,
        private val model: EnterpriseRecruitViewModel,
    ) : (ArrayList<WorkTypeProperties>) -> Map<String, Any> {
        override fun invoke(properties: ArrayList<WorkTypeProperties>): Map<String, Any> {

            val pa = params.toMutableMap()
            pa["work_type_properties"] = properties.toJsonString()

            if (isPublish && model.waitPublishPid > 0) {
                pa["pending_stage"] = 2
                pa["id"] = model.waitPublishPid
            }

            if (model.isHaveAnnualRights()) {
                pa["is_annual"] = 1
            }

            return pa
        }
    }

    /**
     * Chooses the labels that go into the properties (none when publishing, the current labels
     * when saving) and builds the property list through getWorkTypePropertiesList.
     */
    private class SubmitPropertiesFunction(
        private val isPublish: Boolean,
        private val model: EnterpriseRecruitViewModel,
        private val workTypes: List<WorkTypeDto>,
        private val selectSkillData: List<Int>,
    ) : (Int) -> ArrayList<WorkTypeProperties> {
        override fun invoke(ignored: Int): ArrayList<WorkTypeProperties> {

            val it: List<WorkLabelsBean> = if (isPublish) {
                emptyList()
            } else {
                model.labels.value.orEmpty()
            }

            return model.getWorkTypePropertiesList(workTypes, it, selectSkillData, isPublish)
        }
    }

    /**
     * Keeps the level-2 types that have at least one child whose id is among the chosen level-3
     * ids. These are posted to cacheWorkType2, and their matching children, deduplicated by id,
     * are posted to cacheWorkType3 and recorded as the old selection. When nothing matches, the
     * cache is posted empty, the level-1 value becomes null, and the full input list is returned
     * instead.
     */
    private class Level2WorkTypeHandler(
        private val leve3WorkTypes: List<Int>,
        private val viewModel: EnterpriseRecruitViewModel
    ) : (List<WorkTypeDto>) -> List<WorkTypeDto> {
        override fun invoke(leve2List: List<WorkTypeDto>) = run {
            leve2List.filter {
                // Child ids are Longs narrowed to Int before the lookup, because leve3WorkTypes
                // holds Ints.
                it.children?.any { child -> leve3WorkTypes.contains(child?.id?.toInt()) } == true
            }.also { selected ->
                viewModel.cacheWorkType2.postValue(selected)
                viewModel.queryLevel1WorkType(selected)
                selected.flatMap { (it.children ?: emptyList()).filterNotNull() }.filter {
                    leve3WorkTypes.contains(it.id?.toInt())
                }.distinctBy {
                    it.id
                }.also {
                    viewModel.setOldSelectedLevel3(it.mapNotNull { child -> child.id })
                    viewModel.cacheWorkType3.postValue(it)
                }
            }.ifEmpty {
                leve2List
            }
        }
    }

    // region The steps the flows above name, joined to this package's step classes.
    private fun loadDefaultLabels(ignored: Int, type: Int, result: PublishRecruitmentResult?) =
        InitialWorkTypeMapper(type, result, this)(ignored)

    private fun loadDefaultLabelsSource(properties: List<WorkTypeProperties>, selectedLevel3: List<Long>?, type: Int, specialId: Int) =
        IniDefaultDataSource(selectedLevel3, this, type, specialId)(properties)

    private fun onDefaultLabelsError(throwable: Throwable) = IniDefaultDataError(throwable)

    /** The level-1 work type over the first chosen level-2 one (its category tells kind A from B). */
    private fun loadLevel1WorkType(level2: List<WorkTypeDto>) {
        // Looks up the first level-2 type's pid through mWorkTypeService and converts the first
        // hit, copying its precinctCate. An empty selection or an empty result leaves
        // level1WorkType null.
        level1WorkType = level2.firstOrNull()?.pid?.let { pid -> mWorkTypeService.queryWorkTypeByIds(listOf(pid))?.firstOrNull() }
            ?.let { po -> WorkTypeDto.create(po).apply { precinctCate = po.precinctCate } }
    }

    private fun labelsLog(title: String, labels: List<WorkLabelsBean>) = com.jz.scaffold.extension.logE(title + labels.toJsonString())

    private fun buildSubmitWorkTypes(ignored: Int, isPublish: Boolean, workTypes: List<WorkTypeDto>, selectSkillData: List<Int>?) =
        SubmitPropertiesFunction(isPublish, this, workTypes, selectSkillData.orEmpty())(ignored)

    private fun buildSubmitParams(properties: ArrayList<WorkTypeProperties>, params: Map<String, Any?>, isPublish: Boolean) =
        SubmitParamsFunction(params.filterValues { it != null }.mapValues { it.value!! }, isPublish, this)(properties)

    private fun logSubmitParams(params: Map<String, Any>) = SubmitLogger(params)

    private fun submitRequest(params: Map<String, Any>) = SubmitPublisher(params)

    private fun WorkTypeDto.workTypeIdOf(): String = getWorkTypeId()

    /**
     * The public var oldSelectedLevel3 already generates setOldSelectedLevel3(List) on the JVM.
     * List<Long> erases to the same signature, so this setter needs a different JVM name.
     */
    @JvmName("setOldSelectedLevel3Ids")
    private fun setOldSelectedLevel3(ids: List<Long>) {
        oldSelectedLevel3 = ids
    }
    // endregion
}
