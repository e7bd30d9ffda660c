/*
 * Runs the enterprise job posting form for a new post (type 1), an edit (type 2) or type 3,
 * reading its setup from the argument bundle that newInstance builds. The view model loads
 * address, labels, cache, equity and rights data into LiveData, which subscribeData pushes into
 * the views. View callbacks write the chosen work types, address and skill certificates back into
 * fields. Submitting validates the form in submit, may stop at the gating dialogs from dialogJudge
 * or at the modify-limit dialog, and then hands a parameter map to the view model, whose publish
 * or business-code result picks the next screen. Going back either shows a retention dialog,
 * caches the draft, or saves a wait-publish draft once a submit has passed validation.
 */
package com.torlanex.workimpl.ui.publishrecruit.fragemt

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.bean.publishrecruit.CachePublishRecruitInfoBean
import com.torlanex.workimpl.bean.publishrecruit.JobSkillCertificateBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.manager.WorkCacheManager
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.fragment.AIRecruitmentDescriptionBottomSheet
import com.torlanex.workimpl.ui.publishrecruit.activity.EnterpriseRecruitSelectLabelActivity
import com.torlanex.workimpl.ui.publishrecruit.activity.IPublishRecruitment
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogEnterpriseAuthForFreePublish
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogEnterpriseAuthTips
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogPublishRecruitDetention
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRealNameAuthForChangePhone
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRealNameAuthForFreePublish
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRecruitAndSignCourseAuth
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRecruitRealNameAndEnterpriseAuthSuccess
import com.torlanex.workimpl.ui.publishrecruit.manager.EnterprisePublishRecruitManager
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.EnterpriseRecruitViewModel
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.PublishRecruitmentViewModel
import com.torlanex.workimpl.ui.publishrecruit.widget.PublishRecruitVoiceInputView
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.bean.h5bridge.EnterpriseGroupBombBean
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.CommonHelpCenterUtil
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.extension.ifNullOrEmpty
import com.jz.scaffold.extension.isMobile
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.IconableActionDialog
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.stroke
import com.jz.scaffold.tintFirstTarget
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentPublishRecruitmentForEnterpriseBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import java.io.Serializable

/**
 * Implements OnGenerateResult so the AI description bottom sheet, shown through
 * childFragmentManager, can hand its generated text back into the description field.
 */
class EnterpriseRecruitFragment : BasicFragment<com.torlanex.workimpl.ui.publishrecruit.viewmodel.EnterpriseRecruitViewModel>(),
    AIRecruitmentDescriptionBottomSheet.OnGenerateResult {
    companion object {
        private const val ARG_INITIALIZATION_PARAMS = "initialization_params"

        /**
         * Packs each argument into the bundle under the keys that the lazy properties below read
         * back. Defaults describe a new post (type 1) with no special id and no source; null
         * serializables are stored as null and later read back as null.
         */
        fun newInstance(
            type: Int = 1,
            specialId: Int = 0,
            recruitmentResult: Serializable? = null,
            from: Int = 0,
            level3IdList: ArrayList<Long>? = null,
            extraString: String? = null,
            allWorkTypeFilter: Boolean = false,
            labelDialog: Boolean = false,
            bean: PublishRecruitInitializationBean? = null
        ): EnterpriseRecruitFragment {
            val fragment = EnterpriseRecruitFragment()
            val bundle = Bundle()
            bundle.putInt("type", type)
            bundle.putInt("special_id", specialId)
            bundle.putInt("from", from)
            bundle.putSerializable("work_type_3", level3IdList)
            bundle.putSerializable("bean_object", recruitmentResult)
            bundle.putString("extra_string", extraString)
            bundle.putBoolean("all_work_type_filter", allWorkTypeFilter)
            bundle.putBoolean("label_dialog", labelDialog)
            bundle.putSerializable(ARG_INITIALIZATION_PARAMS, bean)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * 1. 新发布，2. 编辑
     */
    val type by lazy {
        // Read lazily so the arguments are only touched on first use; the Elvis fallback gives 1
        // when there are no arguments.
        arguments?.getInt("type", 1) ?: 1
    }
    private val specialId by lazy {
        arguments?.getInt("special_id", 0) ?: 0
    }
    private val from by lazy {
        arguments?.getInt("from", 0) ?: 0
    }
    private val result: PublishRecruitmentResult? by lazy {
        // The safe cast makes a missing or differently typed entry yield null instead of throwing;
        // the edit and type 3 branches read the existing posting from here.
        arguments?.getSerializable("bean_object") as? PublishRecruitmentResult?
    }
    private val selectedLevel3: List<Long>? by lazy {
        // Level 3 work type ids handed to iniDefaultData as the initial selection.
        arguments?.getSerializable("work_type_3") as? List<Long>?
    }
    private val extraString: String? by lazy {
        arguments?.getString("extra_string")
    }
    private val allWorkTypeFilter by lazy {
        arguments?.getBoolean("all_work_type_filter") ?: false
    }
    private val showLabelDialog by lazy {
        arguments?.getBoolean("label_dialog", false) ?: false
    }
    /**
     * Generation counter for the SMS countdown. Each msgCodeCountDown run captures an incremented
     * value and stops once codeFlag moves past it, which is how onDestroy halts the timer.
     */
    private var codeFlag = 0
    /**
     * Set once submit passes validation. onBack uses it to decide whether to try a silent
     * wait-publish save instead of going straight to the retention dialog.
     */
    private var isSubmit = false
    private lateinit var vb: WorkFragmentPublishRecruitmentForEnterpriseBinding
    private var mActivityViewModel: PublishRecruitmentViewModel? = null
    /**
     * Set to true after a successful publish and when the user leaves through
     * DialogPublishRecruitDetention.
     */
    private var published = false
    /**
     * Raw JSON of the posting's work type properties, copied in initData and parsed by
     * setPrJobSkillViewData to preselect skill certificates outside the new-post flow.
     */
    private var workTypeProperties: String? = null
    /**
     * When non-empty, shown as a long toast after a successful new post in place of the default
     * success toast, unless annual rights were used.
     */
    var showToastText: String = ""
    private val markForwardPage: String by lazy {
        // Resolved the first time it is read (in onViewCreated), so it holds the tracking page
        // current at that moment and then stays fixed.
        MarkCompatUtil.getMarKatPage()
    }
    /**
     * Becomes true once the user opens the address picker or the location info.
     * cacheWhenExitIfNeed counts an address alone as draft content only when this flag is set.
     */
    private var addressSelected: Boolean = false

    /**
     * 当前选中的工种类型
     */
    private var workTypes: List<WorkTypeDto>? = null

    /**
     * 当前选中的地址信息
     */
    private var address: RxBusAddressBean? = null

    /**
     * 岗位标签列表
     */
    private var labelList: List<WorkLabelsBean> = emptyList()

    /**
     * 当前工种的技能证书数据
     */
    private var workTypeLevel3SkillDatas: MutableList<JobSkillCertificateBean> = ArrayList()


    /**
     * 选中的专项id
     */
    private var specialIdPay = 0

    /**
     * 语音录入dialog
     */
    private var voiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null

    /**
     * 已选择的技能证书缓存
     */
    private val cacheWorkTypeTags = mutableListOf<JobSkillCertificateBean>()
    /**
     * vb is lateinit, so every later view access depends on this having run first.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        vb = WorkFragmentPublishRecruitmentForEnterpriseBinding.inflate(inflater)
        return vb.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The activity-scoped PublishRecruitmentViewModel carries the employment type between this
        // fragment and its host. It stays null when no activity is attached.
        mActivityViewModel = activity?.run { ViewModelProvider(this)[PublishRecruitmentViewModel::class.java] }
        initView()
        // With initialization params present, initData is not called here; instead initialize at
        // the end of this method applies the params.
        if (get_initializationParams() == null) initData()
        mViewModel.getEquityTipsText()
        mViewModel.getCompanyInfo()
        // Entry tracking fires only for new posts that arrived from a known source, meaning from
        // is non-zero.
        if (type == 1 && from != 0) {
            AppMarKEventUtil.initialize().publishRecruitmentInfo(
                from, "/enterprise/publish/recruit/info", specialId
            )
        }
        if (type == 2) {
            AppMarKEventUtil.initialize().visitPage(
                "/enterprise/recruit/info/update",
                result?.work_info?.id ?: 0,
                markForwardPage,
                0,
                true
            )
        } else {
            AppMarKEventUtil.initialize().visitPage(
                "/enterprise/publish/recruit/info",
                specialId,
                markForwardPage,
                true
            )
        }
        // Runs after initView, so the preset work types, address and employment type replace the
        // defaults filled in there.
        get_initializationParams()?.let { initialize(it) }
    }

    /**
     * Binds each view model LiveData to the views with this fragment as owner, and listens for
     * charge results on the common data bus. Several resubmits (after a charge, after the pay
     * check) re-enter submit from these observers.
     */
    override fun subscribeData() {
        super.subscribeData()
        // An address coming from the view model replaces the field, fills the address view and
        // hides the location prompt.
        mViewModel.address.observe(this) {
            address = it
            vb.prAddress.showProjectAddress(it)
            vb.prAddress.hideLocationLayout()
        }
        mViewModel.messageCode.observe(this) {
            // Every message-code emission starts a new 60 second countdown, which also cancels any
            // one already running.
            msgCodeCountDown()
        }
        mViewModel.labels.observe(this) {
            labelList = it
            // Only the edit flow shows the perfect-label view. Its callback replaces labelList
            // with the user's choices, and labelList decides after publishing whether the label
            // selection screen opens.
            if (type == 2) {
                vb.prWorkType.showPerfectLabelView(
                    it, result?.work_info?.choose_employment_type ?: 0, showLabelDialog
                ) { labels ->
                    labelList = labels
                }
            }
        }
        mViewModel.cache.observe(this) {
            // Restores a cached posting. Phone and title are always filled. The description is
            // filled only outside new posts, or when the cached posting has status 7.
            it?.work_info?.let { info ->
                vb.etPhone.setText(info.telphone)
                vb.prTitle.showInputContent(info.pro_title)
                if (type != 1 || info.status == 7) {
                    vb.voiceInputView.setEditTextContent(info.pro_description)
                }
            }
        }
        mViewModel.equity.observe(this) {
            // Opens the business VIP purchase page with specialIdPay and the view model's level 2
            // work type id.
            val workTypeLevel2 = mViewModel.workTypeLevel2Id
            if (it.is_vip && it.notified == 0) {
                if (it.vip_conf_job_num - it.vip_job_num == 0 && null != activity) {
                    CommonH5NavigationUtil.jumpToBusinessBuyVipPage(specialIdPay, workTypeLevel2)
                    return@observe
                }
            }
            CommonH5NavigationUtil.jumpToBusinessBuyVipPage(specialIdPay, workTypeLevel2)
        }
        mViewModel.exception.observe(this) {
            // A failed request is reported to tracking as an unsuccessful publish with id 0.
            publishEvent(0, false)
        }
        mViewModel.publish.observe(this) {
            // After a successful publish the next screen is chosen in this order. First, the label
            // selection screen when labels exist and this is not an edit. Next, an H5 refresh plus
            // finish when extraString is set. Next, the recruit list when approval did not pass.
            // Otherwise, the find-worker home page. Every path finishes the activity.
            published = true
            if (type == 1) {
                WorkDataBusManager.postRefreshEnterpriseSpecialHome(Any())
                // Toast order for new posts: the annual rights message first, then showToastText,
                // then the plain success toast.
                if (mViewModel.isUseAnnualRights()) {
                    JgjCommonToast.instance().showShortToast(activity, "已消耗一次年度套餐发布岗位权益", 1)
                } else {
                    if (showToastText.isNotEmpty()) {
                        JgjCommonToast.instance().showLongToast(activity, showToastText, 0)
                    } else {
                        JgjCommonToast.instance().showShortToast(activity, "发布成功", 1)
                    }
                }
            }
            publishEvent(it.work_info.id, true)
            // Clears the stored order number for new and type 3 posts, so the next submit sends no
            // e_order_sn.
            if (type != 2) {
                WorkCacheManager.setEnterpriseRecruitsSn("")
            }
            if (labelList.isNotEmpty() && type != 2) {
                EnterpriseRecruitSelectLabelActivity.startActivity(
                    context,
                    it,
                    vb.employmentTypeView.employmentType,
                    workTypes?.mapNotNull { it.id }?.toArrayList(),
                    vb.prJobSkillView.selectSkillData.toArrayList(),
                    labelList.toArrayList(),
                    vb.prTitle.inputContent,
                    extraString,
                    mViewModel.getPrecinctCate()
                )
            } else if (!extraString.isNullOrEmpty()) {
                CommonDataBusManager.sendRefreshEnterpriseGroupBombH5(
                    EnterpriseGroupBombBean(
                        it.work_info.id.toLong(),
                        extraString!!
                    )
                )
                activity?.finish()
                return@observe
            } else if (it.work_info.isApprovalNotPass) {
                // An edit passes position -1 to navigationMyRecruit; every other type passes 3.
                val position: Int = when (type) {
                    1 -> {
                        3
                    }

                    2 -> {
                        -1
                    }

                    else -> {
                        3
                    }
                }
                WorkARouteNavigationUtil.navigationMyRecruit(
                    false, true, mViewModel.getPrecinctCate(), position
                )
            } else {
                CommonARouterNavigationUtils.openAppMainPageToFindWorker()
            }
            activity?.finish()
        }
        mViewModel.publishBusinessCode.observe(this) {
            // Routes business error codes. 4007 and 506001 open charging. 9200 shows the
            // enterprise auth tips. 9201 and 9202 branch on the bean balance. 4027 clears the
            // order number and refetches equity. Any other code toasts the server message when one
            // is present.
            when (it.code) {
                4007, 506001 -> {
                    jumpToChargeBean()
                }
                // 企业没有认证
                9200 -> {
                    // The confirm action opens enterprise auth. The other two callbacks record
                    // seats 11 and 13, which getClickButtonMarkTitle names "not now" and "close".
                    DialogEnterpriseAuthTips.showDialog(
                        activity,
                        {
                            jumpToEnterpriseAuthPage()
                        },
                        {
                            clickButtonMark(11)
                        },
                        {
                            clickButtonMark(13)
                        }
                    )
                }
                9201,9202 -> {
                    if (mViewModel.isUserBeanEnough()) {
                        // 豆余额足够
                        mViewModel.getEnterpriseRecruitGuideText(workTypes) { content ->
                            DialogRecruitAndSignCourseAuth.showDialog(
                                activity,
                                content,
                                this@EnterpriseRecruitFragment.mViewModel.address.value
                            )
                        }
                    } else {
                        // 豆余额不足
                        jumpToChargeBean()
                    }
                }
                4027 -> {
                    // Clearing the order number here means the next submit omits e_order_sn; the
                    // equity result then goes to the equity observer above.
                    WorkCacheManager.setEnterpriseRecruitsSn("")
                    mViewModel.getEnterpriseEquity()
                }
                else -> {
                    if (!it.msg.isNullOrEmpty()) {
                        showShortToast(it.msg, -2)
                    }
                }
            }
        }
        CommonDataBusManager.observePublishWorkChargeResult(this) {
            // While the auth-success dialog is showing, charge results are ignored, because that
            // dialog's own callback in dialogJudge already calls submit. Otherwise a successful
            // charge resubmits with beans (chargeType 1) or as a VIP charge (chargeType 2).
            if (DialogRecruitRealNameAndEnterpriseAuthSuccess.dialogIsShow()) {
                return@observePublishWorkChargeResult
            }
            if (it.success) {
                if (it.chargeType == 1) {
                    //豆
                    submit(useBean = true)
                } else if (it.chargeType == 2) {
                    //VIP
                    submit(isChargeVip = true)
                }
            }
        }
        mViewModel.submitButtonTextLiveData.observe(this) {
            vb.btnSubmit.text = it
        }
        // A null rights text hides the label instead of showing empty text.
        mViewModel.rightsTextLiveData.observe(this) {
            it?.let {
                vb.tvRightsNum.visibility = View.VISIBLE
                vb.tvRightsNum.text = it
            } ?: run {
                vb.tvRightsNum.visibility = View.GONE
            }

        }
        // The view model's cached level 3 work types refill the selection, the skill view and the
        // rights request through setWorkTypes.
        mViewModel.cacheWorkType3.observe(this) { list ->
            setWorkTypes(list)
        }
        mViewModel.mEquityTipsLiveData.observe(this) {
            vb.equityTipsView.setContent(it.configs?.jgj_recruit_equity_tips_enterprise_work_type?.sys_value)
        }
        // Receives the result of checkEnterpriseModifyPay, which the edit submit button triggers.
        // When payment is needed, pub_type 2 or 5 postings get the "VIP quota used up" dialog and
        // other postings get the expired-post dialog; both resubmit with beans on confirm. When no
        // payment is needed, a plain submit runs.
        mViewModel.modifyPayLive.observe(this) {
            it?.let {
                if (it.needPay == 1) {
                    if (result?.work_info?.pub_type == "2" || result?.work_info?.pub_type == "5") {
                        IconableActionDialog.Builder(vb.root.context)
                            .setTitle("剩余VIP岗位数：0个".stroke(0.6f))
                            .setContent("您的VIP岗位发布数已用尽，本次发布岗位将会消耗开工豆。")
                            .setPositiveButtonText("用开工豆发布")
                            .setOnPositiveClickListener { dialog, _ ->
                                submit(useBean = true)
                                dialog.dismiss()
                            }
                            .build().show()
                    } else {
                        SimpleActionDialog.Builder(vb.root.context)
                            .setContent("该信息已过有效期，再次发布需要消耗${it.beanNum}开工豆，确认是否发布？")
                            .setNegativeButtonText("取消")
                            .setPositiveButtonText("确定发布")
                            .setNegativeWidthFixed(true)
                            .setOnNegativeClickListener { dialog, _ ->
                                dialog.dismiss()
                            }
                            .setOnPositiveClickListener { dialog, _ ->
                                submit(useBean = true)
                                dialog.dismiss()
                            }
                            .build().show()
                    }
                } else {
                    submit()
                }
            }
        }
    }

    /**
     * Sets up the views per type. An edit hides the describe tips and the employment type picker
     * and sets the modify title. Type 3 only hides the employment type picker. New posts fill in
     * the default description. All click, focus and text listeners are then wired up.
     */
    private fun initView() {
        when (type) {
            2 -> {
                vb.voiceInputView.setDescribeTipsVisibility(false)
                vb.prWorkType.setTitle("岗位")
                vb.navbarView.setNavbarTitleText(
                    WorkPublishRecruitUtil.getModifyRecruitTitle(result?.work_info?.choose_employment_type)
                )
                vb.employmentTypeView.visibility = View.GONE
            }
            3 -> {
                vb.employmentTypeView.visibility = View.GONE
            }
            else -> {
                vb.voiceInputView.setDefaultJobDescribe()
            }
        }
        // Adjusts the work type title margin only while the employment type picker is still
        // visible, that is, when neither branch above hid it.
        if (vb.employmentTypeView.visibility == View.VISIBLE) {
            vb.prWorkType.changeTitleMarginTop()
        }
        vb.navbarView.setOnNavbarLeftClickListener {
            onBack()
        }
        activity?.let {
            vb.tvStatement.text = vb.tvStatement.text.tintFirstTarget(
                it,
                "《示例平台岗位发布规则》",
                R.color.scaffold_primary
            )
        }
        // The account phone is prefilled, so the watcher below keeps the code row hidden until the
        // number is changed.
        vb.etPhone.setText(UserManager.getUserPhone())
        vb.prAddress.getLocationInfo()
        // 点击选择地址
        vb.prAddress.setClickListener {
            // Records that the user touched the address, which cacheWhenExitIfNeed requires before
            // an address by itself counts as draft content.
            addressSelected = true
            WorkPublishRecruitUtil.skipNewAddressSelectActivity(address)
        }

        vb.prAddress.setOnClickLocationInfoBeforeListener {
            addressSelected = true
        }

        vb.prAddress.setOnClickLocationInfoListener {
            address = it
        }
        // 点击跳转工种
        vb.prWorkType.setClickListener {
            // Maps the fragment type to the selector's launch type: 2 and 3 pass through unchanged
            // and new posts use 0.
            val launchFromType = when (type) {
                2 -> {
                    2
                }
                3 -> {
                    3
                }
                else -> {
                    0
                }
            }
            // Passes 1 for a full-time job and 2 otherwise. The selector returns level 2 and level
            // 3 lists, which go to workTypeSelected.
            WorkTypeSelectorUtils.showWorkTypeSelectorPage(
                activity,
                workTypes ?: emptyList(),
                if (vb.employmentTypeView.isFullTimeJob()) 1 else 2,
                specialIdPay,
                launchFromType
            ) { level2, level3, _ ->
                workTypeSelected(level2, level3)
            }
        }
        vb.tvCountdown.setOnClickListener {
            msgCode()
        }

        vb.btnSubmit.setOnClickListener {
            markEvent(vb.btnSubmit.text.toString(), 2, "main")
            // An edit of a pub_type 2 or 5 posting, or of a posting whose deadline in seconds has
            // passed, goes through checkEnterpriseModifyPay and continues in modifyPayLive. Other
            // edits and all non-edits submit directly. A missing deadline becomes Long.MAX_VALUE
            // and so never counts as expired. Example: deadline 1000 with a current time of
            // 2000000 ms gives 2000 s, so the pay check runs.
            if (type == 2) {
                if (result?.work_info?.pub_type == "2" || result?.work_info?.pub_type == "5") {
                    mViewModel.checkEnterpriseModifyPay(result?.work_info?.id?.toLong())
                } else if ((result?.work_info?.deadline ?: Long.MAX_VALUE) < System.currentTimeMillis() / 1000) {
                    // 信息过期修改检查
                    mViewModel.checkEnterpriseModifyPay(result?.work_info?.id?.toLong())
                } else {
                    submit()
                }
            } else {
                submit()
            }
        }

        vb.tvStatement.setOnClickListener {
            CommonHelpCenterUtil.jumpToHelpCenterNew(465)
        }

        vb.prTitle.editText.setOnFocusChangeListener { _, hasFocus ->
            if (!hasFocus) {
                // Warns when the title loses focus with fewer than 5 characters, matching the rule
                // in submit; the toast appears only while the fragment is resumed.
                if (vb.prTitle.inputContent.length < 5) {
                    if (isResumed) {
                        showShortToast("岗位标题必须大于4个字", -2)
                    }
                }
            }
        }

        vb.etPhone.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // Shows the verification code row only when the typed number differs from the
                // account phone; a null Editable is compared as an empty string.
                vb.clCode.visibility = if (UserManager.getUserPhone() == s?.toString() ?: "") {
                    View.GONE
                } else {
                    View.VISIBLE
                }
            }
        })

        vb.voiceInputView.setOnClickVoiceInputListener {
            val markPage =
                if (type == 2) "/enterprise/recruit/info/update" else "/enterprise/publish/recruit/info"
            AppMarKEventUtil.initialize().clickButton("语音输入", markPage)
        }

        vb.employmentTypeView.setOnFullTimeSelectedListener {
            // Switching between full time and part time wipes the work types, labels, title,
            // description and skills, then passes the new type to the activity view model.
            clearFullTimeAndPartTimeData()
            mActivityViewModel?.setEmploymentType(vb.employmentTypeView.getCurrentJobType())
        }

        vb.employmentTypeView.setOnPartTimeSelectedListener {
            clearFullTimeAndPartTimeData()
            mActivityViewModel?.setEmploymentType(vb.employmentTypeView.getCurrentJobType())
        }

        vb.voiceInputView.btAiGenerate.setOnClickListener {
            val text = vb.voiceInputView.btAiGenerate.text.toString()
            // The button text picks the tracking seat: 26 for a first write, 27 for a rewrite, -1
            // for anything else. onGenerateResult switches the text to the rewrite label once a
            // result arrives.
            val seat = when (text) {
                "帮我写描述" -> {
                    26
                }
                "重新写描述" -> {
                    27
                }
                else -> {
                    -1
                }
            }
            AppMarKEventUtil.initialize().clickButton(
                "main", MarkCompatUtil.getMarKatPage(), text, seat
            )
            // 生成岗位描述
            AIRecruitmentDescriptionBottomSheet.newInstance(
                2,
                vb.prWorkType.list.map { it.name },
                vb.prAddress.rxBusAddress?.let { "${it.cityName ?: ""}${it.adName ?: ""}${it.snippet ?: ""}" }
            ).showNow(
                childFragmentManager, AIRecruitmentDescriptionBottomSheet::class.simpleName
            )
            AppMarKEventUtil.initialize().showModal(
                MarkCompatUtil.getMarKatPage(), "生成岗位描述弹框", "popup"
            )
        }

        // The AI generate row appears only when both a work type and an address are shown, so both
        // views re-check it through checkIfAiInputReady.
        vb.prWorkType.setShowContentCallBack {
            checkIfAiInputReady()
        }
        vb.prAddress.setShowContentCallBack {
            checkIfAiInputReady()
        }
    }

    /**
     * Seeds the view model defaults from the arguments. It runs from onViewCreated when there are
     * no initialization params, and again when an edit reselects the same work types, which
     * restores the original data.
     */
    private fun initData() {
        logE("extra=$extraString")
        if (activity is IPublishRecruitment) {
            // Only a host that implements IPublishRecruitment supplies a pending wait-publish id.
            mViewModel.setWaitPublishPid((activity as? IPublishRecruitment)?.waitPublishPid)
        }
        specialIdPay = specialId
        workTypeProperties = result?.work_info?.work_type_properties
        mViewModel.iniDefaultData(type, specialId, result, selectedLevel3)
        logE("sn cache=" + WorkCacheManager.getEnterpriseRecruitsSn())
        vb.employmentTypeView.setCurrentJobType(result?.work_info?.choose_employment_type)
    }


    /**
     * 去购买开工豆
     */
    private fun jumpToChargeBean() {
        // Sends the selected level 3 ids joined by commas; for example, ids 12 and 34 give
        // "12,34". With no selection it sends an empty string.
        CommonH5NavigationUtil.jumpToChargeBeanAndVip(
            workTypes?.joinToString(",", transform = {
                "${it.id}"
            }) ?: "", specialIdPay, EnterprisePublishRecruitManager.isActiveVipTab()
        )
    }

    /**
     * 跳转企业认证
     */
    internal fun jumpToEnterpriseAuthPage() {
        // An enterprise already under review goes to the in-progress page, otherwise to the auth
        // page. Either way, the company info is refetched when the page calls back.
        if (mViewModel.isEnterpriseChecking()) {
            CommonH5NavigationUtil.jumpToEnterpriseAuthingPage {
                mViewModel.getCompanyInfo()
            }
        } else {
            CommonH5NavigationUtil.jumpToEnterpriseAuthPage {
                mViewModel.getCompanyInfo()
            }
        }
    }


    /**
     * Any non-zero exclusive id on the first level 2 type replaces specialIdPay; an equal value
     * changes nothing and an id of 0 never does. Example: an exclusive id of 8 makes specialIdPay
     * 8.
     */
    internal fun workTypeSelected(level2: List<WorkTypeDto>, level3: List<WorkTypeDto>) {
        val specialId =
            level2.getOrNull(0)?.companyExclusive?.getOrNull(0)?.id?.toInt() ?: 0
        if ((this.specialId == 0 || specialIdPay != specialId) && specialId != 0) {
            specialIdPay = specialId
        }
        // 编辑岗位选择了相同的工种，保持原数据
        if (type == 2 && workTypeIsSame(level3)) {
            // When an edit picks the same level 3 types, initData runs again so the posting's
            // original data comes back. Otherwise the labels are reset for the new level 2 types
            // and the selection is replaced.
            initData()
        } else {
            mViewModel.resetLabels(level2)
            setWorkTypes(level3)
        }
    }

    /**
     * 提交
     */
    private fun submit(
        useBean: Boolean = false,
        //缓存
        isWaitPublish: Boolean = false,
        isChargeVip: Boolean = false,
        checkFreeModify: Boolean = true
    ): Boolean {

        // Validation runs in a fixed order and returns false at the first failure. With
        // isWaitPublish the toasts are suppressed, so a silent draft save simply fails. Newlines
        // are removed before the length check, so the title needs at least 5 characters.
        val title = vb.prTitle.inputContent.replace("\n", "")
        if (title.isEmpty()) {
            if (!isWaitPublish) {
                showShortToast("请输入岗位标题", -2)
            }
            return false
        }
        if (title.length < 5) {
            if (!isWaitPublish) {
                showShortToast("岗位标题必须大于4个字", -2)
            }
            return false
        }
        val content = vb.voiceInputView.editTextContent
        if (content.isEmpty()) {
            if (!isWaitPublish) {
                showShortToast("请输入岗位描述", -2)
            }
            return false
        }
        // A description equal to the view's default template counts as empty.
        if (content == vb.voiceInputView.defaultJobDescribe) {
            if (!isWaitPublish) {
                showShortToast("请输入岗位描述", -2)
            }
            return false
        }
        if (address == null) {
            if (!isWaitPublish) {
                showShortToast("请选择工作地点", -2)
            }
            return false
        }

        if (workTypes.isNullOrEmpty()) {
            if (!isWaitPublish) {
                showShortToast("请选择工种", -2)
            }
            return false
        }
        val phone = vb.etPhone.text.toString()
        if (phone.isEmpty()) {
            if (!isWaitPublish) {
                showShortToast("请输入电话号码", -2)
            }
            return false
        }

        if (!phone.isMobile()) {
            if (!isWaitPublish) {
                showShortToast("请输入正确的电话号码", -2)
            }
            return false
        }
        val vcode = vb.etCode.text.toString()
        // A code is required only when the phone differs from the account phone.
        if (UserManager.getUserPhone() != phone && vcode.isEmpty()) {
            if (!isWaitPublish) {
                showShortToast("请输入短信验证码", -2)
            }
            return false
        }
        //标记已提交
        isSubmit = true
        // Every attempt that passes validation caches the form locally before any dialog or
        // network step.
        WorkPublishRecruitUtil.cachePublishRecruitInfo(
            workTypes ?: emptyList(),
            mViewModel.cacheWorkType2.value ?: emptyList(),
            address,
            vb.voiceInputView.editTextContent,
            title,
            specialIdPay,
            vb.employmentTypeView.currentJobType
        )
        // Unverified users who change the phone must complete real-name auth first, so this path
        // returns false. A wait-publish save skips this gate.
        if (!isWaitPublish && UserManager.getUserPhone() != phone && !UserManager.isVerified()) {
            // 实名认证提交弹窗
            if (null != activity) {
                DialogRealNameAuthForChangePhone.showDialog(requireActivity())
                return false
            }
        }
        // Non-edit posts go through dialogJudge unless they pay with beans, charge VIP or save a
        // draft. If any dialog is shown, this attempt ends; the dialog callbacks may call submit
        // again.
        if (type != 2) {
            if (!useBean && !isWaitPublish) {
                if (!isChargeVip && dialogJudge()) {
                    return false
                }
            }
        }
        // work_type sends the parent id of the first level 3 type, or an empty string when there
        // is none.
        val params: MutableMap<String, Any?> = mutableMapOf(
            "pro_title" to title,
            "pro_description" to content,
            "telphone" to phone,
            "work_type" to (workTypes?.getOrNull(0)?.pid?.toString() ?: "")
        )
        address!!.let {
            // Chains adCode, cityCode and provinceCode through ifNullOrEmpty and adds address_code
            // only when the result is non-empty.
            val code = it.adCode.ifNullOrEmpty(it.cityCode).ifNullOrEmpty(it.provinceCode)
            if (!code.isNullOrEmpty()) {
                params["address_code"] = code
            }
        }
        if (!address?.cityCode.isNullOrEmpty()) {
            params["lbs_city_code"] = address?.cityCode
        }

        if (!address?.snippet.isNullOrEmpty()) {
            params["address"] = address?.snippet
        }

        address!!.let {
            // The location is sent as "longitude,latitude" only when both values are positive; for
            // example, 116.4 and 39.9 give "116.4,39.9".
            if (it.longitude > 0 && it.latitude > 0) {
                params["pro_location"] = "${it.longitude},${it.latitude}"
            }
        }
        if (UserManager.getUserPhone() != phone) {
            params["vcode"] = vcode
        }
        if (type == 2) {
            // For an edit, a non-zero posting id identifies the record being updated.
            if (result?.work_info?.id != 0) {
                params["id"] = result?.work_info?.id!!
            }

        }
        if (type != 2) {
            // New and type 3 posts attach the stored order number as e_order_sn when one exists.
            val sn = WorkCacheManager.getEnterpriseRecruitsSn()
            if (!sn.isNullOrEmpty()) {
                params["e_order_sn"] = sn
            }
        }
        // A type 3 post based on a pub_type 1 posting sends that posting's id as p_t_n_rep_id,
        // except when saving a draft.
        if (type == 3 && result?.work_info?.pub_type == "1" && !isWaitPublish) {
            params["p_t_n_rep_id"] = result?.work_info?.id!!
        }
        if (useBean) {
            params["use_bean"] = useBean
        }
        if (type != 2) {
            // employment_type is 2 for part time and 1 otherwise, and it is not sent for edits.
            params["employment_type"] = if (vb.employmentTypeView.isPartTimeJob()) 2 else 1
        }
        val normalModifyTimes = result?.work_info?.numInfo?.modifyTimes?.normalModifyTimes
        val normalModifyUpper = result?.work_info?.numInfo?.modifyTimes?.normalModifyUpper
        // Drafts go to generateWaitPublish. A real submit either asks for paid-modify confirmation
        // or calls the view model's submit, whose last flag is true for every type except an edit.
        if (isWaitPublish) {
            mViewModel.generateWaitPublish(vb.prJobSkillView.selectSkillData, params, workTypes ?: emptyList())
        } else {
            // The paid-modify dialog appears only for an edit whose free modify count has reached
            // its upper limit and where paidFieldsModified reports a change; passing
            // checkFreeModify as false skips it. Example: 3 modifies against an upper limit of 3,
            // with a change, shows the dialog; 2 of 3 submits directly.
            if (
                activity != null
                // 类型是编辑
                && type == 2
                // 存在修改次数的值
                && normalModifyTimes != null && normalModifyUpper != null
                // 免费修改次数已达上限
                && normalModifyTimes >= normalModifyUpper
                && mViewModel.paidFieldsModified(
                    workTypes,
                    address,
                    vb.prTitle.inputContent
                )
                && checkFreeModify
            ) {
                showModifyTipsDialog(normalModifyUpper, params)
            } else {
                mViewModel.submit(vb.prJobSkillView.selectSkillData, params, workTypes ?: emptyList(), type != 2)
            }
        }
        // True means a request or a confirmation dialog was started; onBack treats true as a saved
        // draft.
        return true
    }

    /**
     * dialog优先级判断
     * @return Boolean
     */
    private fun dialogJudge(): Boolean {
        // 实名认证免费发布岗位
        if (mViewModel.isNeedRealNameAuth() && DialogRealNameAuthForFreePublish.showDialog(
                activity,
                mViewModel.recruitConf,
                {
                    // Confirming real-name auth fetches guide text for the selected types and
                    // shows the course auth dialog with the current address.
                    mViewModel.getEnterpriseRecruitGuideText(workTypes) { content ->
                        DialogRecruitAndSignCourseAuth.showDialog(
                            activity,
                            content,
                            mViewModel.address.value
                        )
                    }
                },
                {
                })) {
            // Returning true stops submit. The checks run in priority order, and each one counts
            // only when its showDialog call reports that the dialog was shown; otherwise the next
            // check runs.
            return true
        }
        // 企业认证免费发布岗位
        if (mViewModel.isNeedEnterpriseAuth() && DialogEnterpriseAuthForFreePublish.showDialog(
                activity, mViewModel.getAConfFreeNum(), mViewModel.getFreeDays()
            ) { jumpToEnterpriseAuthPage() }
        ) {
            return true
        }
        // 实名认证成功弹窗
        if (mViewModel.isShowRealNameAuthSuccess() && DialogRecruitRealNameAndEnterpriseAuthSuccess.showDialogForRealNameAuth(
                activity, mViewModel.recruitConf
            ) {

                // Both auth-success dialogs retry submit from their callback.
                submit()
            }
        ) {
            return true
        }
        // 企业认证成功弹窗
        if (mViewModel.isShowEnterpriseAuthSuccess() && DialogRecruitRealNameAndEnterpriseAuthSuccess.showDialogForEnterpriseAuth(
                activity, mViewModel.recruitConf
            ) {
                // 回调启动发布
                submit()
            }
        ) {
            return true
        }
        // No gating dialog was shown, so submit goes on to build the request.
        return false
    }

    /**
     * 修改权益次数已用尽
     */
    private fun showModifyTipsDialog(modifyUpper: Int, params: Map<String, Any?>) {
        // Confirming sends the params built before the dialog opened, so edits made to the form
        // afterwards are not included. Close, not now and confirm are tracked as seats 3, 1 and 2
        // on the update page.
        val title = "您修改该条岗位信息已超过${modifyUpper}次免费次数，再次修改需要扣除权益"
        SimpleActionDialog.Builder(requireActivity())
            .setContent(title)
            .setNegativeButtonText("暂不修改")
            .setPositiveButtonText("确认修改")
            .setNegativeWidthFixed(true)
            .setOnCloseClickListener { dialog, _ ->
                dialog.dismiss()
                AppMarKEventUtil.initialize().clickButton(
                    "/enterprise/recruit/info/update", "关闭", 3
                )
            }
            .setOnNegativeClickListener { dialog, _ ->
                dialog.dismiss()
                AppMarKEventUtil.initialize().clickButton(
                    "/enterprise/recruit/info/update", "暂不修改", 1
                )
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                mViewModel.submit(vb.prJobSkillView.selectSkillData, params, workTypes ?: emptyList(), type != 2)
                AppMarKEventUtil.initialize().clickButton(
                    "/enterprise/recruit/info/update", "确定修改", 2
                )
            }
            .build().show()
        AppMarKEventUtil.initialize().showModal("/enterprise/recruit/info/update", title, "popup")
    }

    /**
     * 电话验证码60秒倒计时
     */
    private fun msgCodeCountDown() {
        val thisApply = vb.tvCountdown
        // Each call posts a new runnable that captures the next codeFlag value, so any older
        // runnable sees the mismatch and stops. Starting from 60, the button shows 60s, 59s and so
        // on down to 1s, one step per second, then re-enables with the request label on the
        // following tick.
        thisApply.post(object : Runnable {
            var count = 60
            val flag = ++codeFlag
            override fun run() {
                // A newer countdown or onDestroy has changed codeFlag, so this chain ends without
                // posting again.
                if (flag != codeFlag) {
                    return
                }
                if (count > 0) {
                    thisApply.text = "${count}s"
                    thisApply.isEnabled = false
                    thisApply.postDelayed(this, 1000)
                    count--
                } else {
                    thisApply.text = "获取验证码"
                    thisApply.isEnabled = true
                }
            }
        })
    }

    /**
     * Public entry point to the same back handling as the toolbar's left button.
     */
    fun onBackPressed() {
        onBack()
    }

    /**
     * An edit shows the detention dialog only when isShowDetentionDialog reports changes, and its
     * confirm submits; otherwise the activity closes. For new posts, once a submit has passed
     * validation, a silent draft save is tried and on success opens the recruit list; type 3 skips
     * this. Any other case shows the retention dialog.
     */
    private fun onBack() {
        markEvent("返回", 1, "menu")
        if (type == 2) {
            if (activity != null && mViewModel.isShowDetentionDialog(
                    vb.prTitle.inputContent,
                    address,
                    workTypes,
                    vb.voiceInputView.editTextContent,
                    vb.prJobSkillView.selectSkillData,
                    vb.prWorkType.isClickPerfectLabel()
                )
            ) {
                WorkPublishRecruitUtil.showDetentionDialog(requireActivity()) {
                    submit()
                }
                return
            }
            activity?.finish()
        } else {
            if (isSubmit && type != 3) {
                //缓存
                if (submit(isWaitPublish = true)) {
                    WorkARouteNavigationUtil.navigationMyRecruit()
                    activity?.finish()
                } else {
                    showRecruitDetention()
                }
            } else {
                showRecruitDetention()
            }
        }
    }

    /**
     * 退出挽留弹窗
     */
    private fun showRecruitDetention() {
        // 获取上次展示挽留弹窗的时间戳
        val timestamp = DataStoreProxy.instance().getValue(
            "key_strong_block_timestamp",
            0L,
            "store_publish_recruitment"
        )
        // If the stored timestamp falls on today, the lighter confirm dialog appears. Otherwise
        // the current time is stored and the strong retention dialog is shown, so the strong
        // dialog appears at most once per day. Leaving from either dialog caches the draft before
        // finishing.
        if (DateUtils.isToady(timestamp)) {
            IconableActionDialog.Builder(requireContext()).setTitle("温馨提示")
                .setContent("确定要退出吗？发布后最快5分钟就能招到靠谱牛人！").setNegativeButtonText("我要离开")
                .setPositiveButtonText("继续发布").setNegativeWidthFixed(true)
                .setOnNegativeClickListener { env, _ ->
                    cacheWhenExitIfNeed()
                    env.dismiss()
                    activity?.finish()
                }.setOnPositiveClickListener { env, _ ->
                    env.dismiss()
                }.build().show()
        } else {
            DataStoreProxy.instance().putValue(
                "key_strong_block_timestamp",
                System.currentTimeMillis(),
                "store_publish_recruitment"
            )
            // 弹窗挽留
            DialogPublishRecruitDetention.showDialog(
                requireActivity(),
                {
                    cacheWhenExitIfNeed()
                    published = true
                    activity?.finish()
                }
            )
        }
    }

    /**
     * 更新已选工种
     */
    private fun setWorkTypes(workTypeLevel3: List<WorkTypeDto>) {
        // Central update for the selection: it sets the field, the list view and the skill
        // certificates, and for non-edit posts with a non-empty selection it requests the rights
        // config.
        workTypes = workTypeLevel3
        vb.prWorkType.showList(workTypeLevel3)
        setPrJobSkillView(workTypeLevel3)
        if (type != 2 && workTypeLevel3.isNotEmpty()) {
            mViewModel.getRightsConfig(specialIdPay)
        }
    }

    /**
     * 判断更换的岗位是否发生改变
     */
    private fun workTypeIsSame(workTypeLevel3: List<WorkTypeDto>): Boolean {
        // Compares the new level 3 list with the view model's cached level 3 list.
        return WorkPublishRecruitUtil.workTypeIsSame(
            workTypeLevel3, mViewModel.cacheWorkType3.value
        )
    }

    /**
     * 发送短信验证码
     */
    private fun msgCode() {
        // Applies the same phone checks as submit before requesting a code; success comes back
        // through messageCode, which starts the countdown.
        val phone = vb.etPhone.text.toString()
        if (phone.isEmpty()) {
            showShortToast("请输入电话号码", -2)
            return
        }
        if (!phone.isMobile()) {
            showShortToast("请输入正确的电话号码", -2)
            return
        }
        mViewModel.getMsgCode(phone)
    }

    override fun onStop() {
        super.onStop()
    }

    /**
     * Bumping codeFlag makes any pending countdown runnable exit on its next tick, and the voice
     * dialog helper is dismissed and released.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 停止验证码倒计时
        codeFlag++
        voiceRecognizerDialogHelper?.dismissVoiceRecognizerDialog()
        voiceRecognizerDialogHelper = null
    }

    /**
     * 封装发布事件
     */
    private fun publishEvent(pid: Int, success: Boolean) {
        // Result tracking mirrors the entry tracking in onViewCreated: only new posts with a
        // non-zero source report.
        if (type == 1 && from != 0) {
            AppMarKEventUtil.initialize().publishRecruitmentInfoResult(
                from, pid, "/enterprise/publish/recruit/info", success, "create"
            )
        }
    }

    /**
     * An edit tracks against the update page with the posting id. Other types track against the
     * publish page with markForwardPage and specialIdPay.
     */
    private fun markEvent(title: String, seat: Int, block: String) {
        if (type == 2) {
            AppMarKEventUtil.initialize().clickButton(
                "/enterprise/recruit/info/update", result?.work_info?.id?.toLong() ?: 0L, title, seat, block,
                0, null, 0, false
            )
        } else {
            AppMarKEventUtil.initialize().clickButton(
                "/enterprise/publish/recruit/info", 0L, title, seat, block, 0, markForwardPage, specialIdPay, false
            )
        }
    }

    /**
     * Clears the old certificate list, loads the work type records for the selected ids on the IO
     * scheduler and applies them on the main thread. An empty selection leaves both the list and
     * the view untouched.
     */
    private fun setPrJobSkillView(workTypeDtoData: List<WorkTypeDto>) {
        activity?.let {
            if (workTypeDtoData.isNotEmpty()) {
                val ids = workTypeDtoData.mapNotNull { dto -> dto.id }
                workTypeLevel3SkillDatas.clear()
                Observable.fromCallable { WorkTypeService(requireActivity()).queryWorkTypeByIds(ids) }
                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe {
                        if (it != null) {
                            setPrJobSkillViewData(it)
                        }
                    }.add()
            }
        }
    }

    /**
     * Collects certificate entries from each work type's first type 14 tag, dedupes them by id and
     * shows the view only when some remain.
     */
    private fun setPrJobSkillViewData(workTypeV2Po: List<WorkTypeV2Po>) {
        if (workTypeV2Po.isEmpty()) {
            return
        }
        val skillDataTemp = ArrayList<JobSkillCertificateBean>()
        for (po in workTypeV2Po) {
            // 类型 14 为技能证书标签
            val tagDto = po.tagList?.firstOrNull { it?.type == 14 } ?: continue
            tagDto.value?.forEach {
                skillDataTemp.add(
                    JobSkillCertificateBean(
                        it?.id.toString(), it?.name.toString(), po.id, false
                    )
                )
            }
        }
        // Only the first entry per id is kept. Example: two work types that share certificate id 5
        // produce one entry, tagged with the first work type's id.
        val distinctSkills = skillDataTemp.distinctBy { p -> p.id }
        workTypeLevel3SkillDatas.addAll(distinctSkills)
        vb.prJobSkillView.visibility = if (workTypeLevel3SkillDatas.size > 0) View.VISIBLE else View.GONE
        // 新发布时按缓存回显选中项，其他情况按岗位属性默认选中
        if (type == 1) {
            // 监听选中变化，缓存各工种已选的技能证书
            vb.prJobSkillView.setJobSkillCallBack { cache, workTypeId ->
                val otherJobSkill = cacheWorkTypeTags.filter { bean ->
                    !workTypeId.contains(bean.workTypeId)
                }
                // The cache holds selections per work type: entries for the work types in this
                // callback are replaced by the new set, and entries for other work types are kept.
                cacheWorkTypeTags.clear()
                cacheWorkTypeTags.addAll(cache)
                cacheWorkTypeTags.addAll(otherJobSkill)
            }
            // 默认选中切换工种时选中相同的数据
            val selectList = arrayListOf<JobSkillCertificateBean>()
            // Preselects certificates chosen earlier, matched by id, so a certificate shared by
            // the old and new work type stays selected after switching.
            workTypeLevel3SkillDatas.forEach {
                val findSkill = cacheWorkTypeTags.firstOrNull { skill -> it.id == skill.id }
                if (null != findSkill) {
                    selectList.add(findSkill)
                }
            }
            vb.prJobSkillView.setWorkSkillData(
                workTypeLevel3SkillDatas, selectList, true
            )
        } else {
            // Outside new posts, only the first properties entry is read, and its type_id 14 entry
            // lists the certificate ids to mark as checked. Example: property_ids [3, 7] checks
            // the certificates with ids 3 and 7.
            val defaultSelected = ArrayList<JobSkillCertificateBean>()
            if (!workTypeProperties.isNullOrEmpty()) {
                val properties = JsonProxy.instance().jsonToList(
                    workTypeProperties, WorkTypeProperties::class.java
                )
                if (properties.isNotEmpty() && workTypeLevel3SkillDatas.isNotEmpty()) {
                    val property = properties[0]
                    if (!property.properties.isNullOrEmpty()) {
                        val find = property.properties?.firstOrNull { it.type_id == 14 }
                        if (null != find) {
                            workTypeLevel3SkillDatas.forEach {
                                if (!find.property_ids.isNullOrEmpty() && find.property_ids.contains(
                                        it.id.toInt()
                                    )
                                ) {
                                    it.check = true
                                    defaultSelected.add(it)
                                }
                            }
                        }
                    }
                }
            }
            vb.prJobSkillView.setWorkSkillData(
                workTypeLevel3SkillDatas, defaultSelected, true
            )
        }
    }


    /**
     * Sends real-time popup tracking for the given seat, with the title looked up from that seat.
     */
    internal fun clickButtonMark(seat: Int) {
        val markPage =
            if (type == 2) "/enterprise/recruit/info/update" else "/enterprise/publish/recruit/info"
        AppMarKEventUtil.initialize().clickButtonRealTime(markPage, getClickButtonMarkTitle(seat), seat, "popup")
    }

    /**
     * 根据弹窗按钮位置获取埋点标题
     */
    private fun getClickButtonMarkTitle(seat: Int): String {
        // Several seats share a title: close, cancel, confirm, use beans, buy enterprise VIP, not
        // now and go to enterprise auth. An unknown seat gives an empty title.
        return when (seat) {
            3, 6, 9, 13, 16 -> {
                //关闭
                "关闭"
            }
            4, 14 -> {
                //取消
                "取消"
            }
            5, 15 -> {
                //确定
                "确定"
            }
            7, 17 -> {
                //使用开工豆
                "使用开工豆"
            }
            8, 18 -> {
                //购买企业VIP
                "购买企业VIP"
            }
            11 -> {
                //暂不认证
                "暂不认证"
            }
            12 -> {
                //去企业认证
                "去企业认证"
            }
            else -> {
                ""
            }
        }
    }

    private fun showShortToast(text: CharSequence, toastMode: Int) {
        JgjCommonToast.instance().showShortToast(activity, text, toastMode)
    }

    /**
     * Applies work types picked elsewhere and fills in the address only when none is set yet. It
     * then restores the employment type from the activity view model, which the full-time and
     * part-time listeners keep current.
     */
    fun switchWorkType(
        level2: List<WorkTypeDto>, level3: List<WorkTypeDto>, rxBusAddressBean: RxBusAddressBean?
    ) {
        workTypeSelected(level2, level3)
        // address 为空且回传过来的地址不为空，回显地址
        if (address == null && null != rxBusAddressBean) {
            vb.prAddress.showProjectAddress(rxBusAddressBean)
            address = rxBusAddressBean
        }
        vb.employmentTypeView.setCurrentJobType(mActivityViewModel?.employmentType)
    }

    /**
     * 清除全职兼职的数据
     */
    private fun clearFullTimeAndPartTimeData() {
        // An empty list clears the selection without requesting the rights config, because
        // setWorkTypes skips that request for empty lists.
        setWorkTypes(emptyList())
        mViewModel.resetLabels(emptyList())
        vb.prTitle.showInputContent("", false)
        vb.voiceInputView.setDefaultJobDescribe()
        vb.prJobSkillView.clearSelectSkillData()
    }

    /**
     * Restores a cached draft. A null cached address keeps the current one, and skill data is
     * applied only when the skill view is already visible.
     */
    fun showCachePublishRecruitInfo(cacheInfo: CachePublishRecruitInfoBean) {
        workTypeSelected(cacheInfo.level2List, cacheInfo.level3List)
        cacheInfo.address?.let {
            vb.prAddress.showProjectAddress(cacheInfo.address)
            address = cacheInfo.address
        }
        vb.prTitle.showInputContent(cacheInfo.recruitTitle ?: "")
        vb.voiceInputView.setEditTextContent(cacheInfo.recruitDetail)
        if (vb.prJobSkillView.visibility == View.VISIBLE) {
            vb.prJobSkillView.setWorkSkillData(cacheInfo.workSkillData, cacheInfo.selectWorkSkillData, true)
        }
        vb.employmentTypeView.setCurrentJobType(cacheInfo.jobType)
    }

    /**
     * Writes whatever the sheet returns into the description, even null. Only a non-blank result
     * switches the button to the rewrite label, which maps to seat 27.
     */
    override fun onGenerateResult(env: AIRecruitmentDescriptionBottomSheet, code: Int, result: String?) {
        vb.voiceInputView.setEditTextContent(result)
        if (!result.isNullOrBlank()) {
            vb.voiceInputView.btAiGenerate.text = "重新写描述"
        }
    }

    private fun checkIfAiInputReady() {
        vb.voiceInputView.flAiGenerate.visibility =
            if (vb.prWorkType.list.isNotEmpty() && vb.prAddress.rxBusAddress != null) View.VISIBLE else View.GONE
    }

    private fun cacheWhenExitIfNeed() {
        val title = vb.prTitle.inputContent.replace("\n", "")
        val content = vb.voiceInputView.editTextContent
        // Skips caching when nothing meaningful was entered: no level 3 or level 2 types, no
        // address the user chose, a blank title, and a blank or default description. Any single
        // filled item is enough to cache.
        if (workTypes.isNullOrEmpty() && mViewModel.cacheWorkType2.value.isNullOrEmpty() && (address == null || !addressSelected) && title.isBlank() && (content.isBlank() || content == PublishRecruitVoiceInputView.DEFAULT_JOB_DESCRIBE)) return
        WorkPublishRecruitUtil.cachePublishRecruitInfo(
            workTypes ?: emptyList(),
            mViewModel.cacheWorkType2.value ?: emptyList(),
            address,
            vb.voiceInputView.editTextContent,
            title,
            specialIdPay,
            vb.employmentTypeView.currentJobType
        )
    }

    /**
     * Applies the preset work types, address and employment type. Then launch 1 opens the work
     * type selector and launch 2 opens the address picker.
     */
    private fun initialize(bean: PublishRecruitInitializationBean) {
        workTypeSelected(bean.level2s, bean.level3s)
        address = bean.address
        vb.prAddress.showProjectAddress(bean.address)
        vb.employmentTypeView.setCurrentJobType(bean.employmentType)
        if (bean.launch == 1) vb.prWorkType.callSelectWorkType() else if (bean.launch == 2) vb.prAddress.callSelectAddress()
    }

    private fun get_initializationParams(): PublishRecruitInitializationBean? {
        // Read from the arguments on every call; returns null when the entry is absent or of
        // another type.
        return arguments?.getSerializable(ARG_INITIALIZATION_PARAMS) as? PublishRecruitInitializationBean
    }

    /**
     * Fragment-scoped view model, separate from the activity-scoped one held in
     * mActivityViewModel.
     */
    override fun createViewModel() = ViewModelProvider(this)[EnterpriseRecruitViewModel::class.java]
}
