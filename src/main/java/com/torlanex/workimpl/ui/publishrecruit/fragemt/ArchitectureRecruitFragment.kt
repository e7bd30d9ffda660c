/*
 * Runs one recruitment-posting form: work types, project address, a description typed, spoken or
 * AI-generated, an optional contact phone with code, employment type and skill-certificate tags.
 * newInstance packs the arguments, and onViewCreated reads them, wires every listener, restores
 * any pending post and applies optional initialization params, in that order. Edits call back into
 * jointRecruitmentDetail, changePublishButtonClickStatus and checkIfAiInputReady, and these use
 * the shared flags isEditDetail, _freezeDescription and _addressSelected. Publishing goes
 * clickPublish → startPublish → view model, and the response comes back through
 * publishRecruitmentLD in subscribeData. Leaving goes through onBackPressed, which either submits
 * silently as a waiting post or shows a retention dialog and caches the draft.
 */
package com.torlanex.workimpl.ui.publishrecruit.fragemt

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.bean.WorkTypeSubgraph
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.po.WorkTypeV2Po
import com.torlanex.workimpl.bean.publishrecruit.CachePublishRecruitInfoBean
import com.torlanex.workimpl.bean.publishrecruit.JobSkillCertificateBean
import com.torlanex.workimpl.bean.publishrecruit.PublishRecruitmentResult
import com.torlanex.workimpl.bean.publishrecruit.WorkTypeProperties
import com.torlanex.workimpl.bean.workdetail.WorkTypeProperty
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.fragment.AIRecruitmentDescriptionBottomSheet
import com.torlanex.workimpl.ui.publishrecruit.activity.IPublishRecruitment
import com.torlanex.workimpl.ui.publishrecruit.activity.PostJobSelectLabelActivity
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogPublishRecruitDetention
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogRealNameAuthForChangePhone
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.PublishRecruitmentForArchitectureViewModel
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.PublishRecruitmentViewModel
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.StringUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.basic.tools.telphone.TelephoneNumberUtil
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.bean.h5bridge.EnterpriseGroupBombBean
import com.jz.common.compat.util.RxBus
import com.jz.common.keel.repo.CommonRepository
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.IconableActionDialog
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkFragmentPublishRecruitmentForArchitectureBinding
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.Serializable

/**
 * Also implements OnGenerateResult, so onGenerateResult can take the text produced by the AI
 * bottom sheet that this fragment opens with childFragmentManager.
 */
class ArchitectureRecruitFragment : BasicFragment<PublishRecruitmentForArchitectureViewModel>(),
    AIRecruitmentDescriptionBottomSheet.OnGenerateResult {
    /**
     * Set only in onCreateView, so initData, initView and every listener depend on the view
     * already being inflated; any access before that throws.
     */
    private lateinit var mViewBinding: WorkFragmentPublishRecruitmentForArchitectureBinding

    companion object {
        /**
         * Every key written here must match a key read later: "from" and both lists in initData,
         * "extra_string" and "bean_object" in the lazy properties, and the initialization key in
         * getInitializationParams. Both lists default to empty, not null.
         */
        fun newInstance(
            from: Int = 0,
            level2List: ArrayList<WorkTypeDto>? = arrayListOf(),
            level3List: ArrayList<WorkTypeDto>? = arrayListOf(),
            extraString: String? = null,
            recruitmentResult: Serializable? = null,
            initializationBean: PublishRecruitInitializationBean? = null,
        ): ArchitectureRecruitFragment {
            return ArchitectureRecruitFragment().apply {
                arguments = Bundle().apply {
                    putInt("from", from)
                    putParcelableArrayList("level2_work_type_list", level2List)
                    putParcelableArrayList("level3_work_type_list", level3List)
                    putString("extra_string", extraString)
                    putSerializable("bean_object", recruitmentResult)
                    putSerializable(ARG_INITIALIZATION_PARAMS, initializationBean)
                }
            }
        }

        /**
         * One constant shared by the writer in newInstance and the reader in
         * getInitializationParams, so the two cannot drift apart.
         */
        private const val ARG_INITIALIZATION_PARAMS = "initialization_params"
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        // Inflated without a parent container; the root becomes the fragment view.
        mViewBinding = WorkFragmentPublishRecruitmentForArchitectureBinding.inflate(inflater)
        return mViewBinding.root
    }

    override fun createViewModel(): PublishRecruitmentForArchitectureViewModel {
        // Fragment-scoped view model that does the publish, config and description requests; the
        // activity-scoped one is fetched separately in onViewCreated.
        return ViewModelProvider(this).get(PublishRecruitmentForArchitectureViewModel::class.java)
    }

    /**
     * Copied from isNeverPublishLD and stamped onto the successful result.
     */
    private var isFirstPublish: Boolean = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Activity-scoped model shared with the host, used only to read and write the employment
        // type; null when the fragment has no activity.
        mActivityViewModel =
            activity?.let { ViewModelProvider(it).get(PublishRecruitmentViewModel::class.java) }
        // initData must run before initView and initWaitPublishInfo: it fills level2List and the
        // work-type view that later steps read, and initWaitPublishInfo may then override the
        // employment type.
        initData()
        initView()
        initWaitPublishInfo()
        // Uses the same page path as the click marks below; the initialization params applied
        // after this line run last, so they overwrite the work types, address and employment type
        // set by the earlier steps.
        AppMarKEventUtil.initialize().visitPage("/publish/recruit/info/b")
        // 检查是否有初始化参数
        getInitializationParams()?.let { params -> initialize(params) }
    }

    private var mActivityViewModel: PublishRecruitmentViewModel? = null

    /**
     * When non-empty, a successful publish refreshes an H5 page with this string rather than
     * taking the normal finish route.
     */
    private val extraString: String? by lazy { arguments?.getString("extra_string") }

    /**
     * 待发布的招工信息
     */
    private val recruitmentResult: PublishRecruitmentResult? by lazy {
        // A safe cast, so a missing or differently typed argument yields null and
        // initWaitPublishInfo returns early.
        arguments?.getSerializable("bean_object") as? PublishRecruitmentResult
    }

    /**
     * Null while detached; both skill-loading paths then receive no work-type list and skip
     * filling the skill view.
     */
    private val workTypeService: WorkTypeService? by lazy {
        activity?.let { WorkTypeService(it) }
    }

    private fun initData() {
        arguments?.apply {
            from = getInt("from", 0)
            // Both lists come from newInstance; level3 drives the visible selection and the skill
            // tags, and level2 is kept as the parent list sent with the post.
            val level2WorkTypeList = getParcelableArrayList<WorkTypeDto>("level2_work_type_list")
            val level3List = getParcelableArrayList<WorkTypeDto>("level3_work_type_list")
            level3List?.let {
                mViewBinding.prWorkType.showList(it)
            }
            // Cleared first so the field holds exactly the passed level-2 list, with nothing left
            // from before.
            level2List.clear()
            level2WorkTypeList?.let { level2List.addAll(it) }
            level3List?.let { setJobSkillView(it) }
        }
        // Both requests are started whatever the arguments hold; their results arrive later
        // through the view model.
        mViewModel.getPublishRecruitmentConfig()
        mViewModel.getEquityTipsText()
    }

    override fun subscribeData() {
        super.subscribeData()
        // This text is also copied into the result title on success, so it must be set before a
        // publish completes.
        mViewModel.recruitmentTextLD.observe(this) {
            mViewBinding.tvPublishButton.text = it
        }
        // A null emission is ignored, so the flag keeps its last value, false by default.
        mViewModel.isNeverPublishLD.observe(this) {
            it?.let {
                isFirstPublish = it
            }
        }
        // The pair's second value is the response with code, data and msg; the first is handed
        // only to the label page. Code 0 stamps publishType 1, the first-publish flag, the source,
        // abTestType 2 and the button text onto the result, then picks one of three routes.
        mViewModel.publishRecruitmentLD.observe(this) {
            when (it.second.code) {
                0 -> {
                    (it.second.data as PublishRecruitmentResult).publishType = 1
                    (it.second.data as PublishRecruitmentResult).isFirstPublish = isFirstPublish
                    (it.second.data as PublishRecruitmentResult).from = from
                    (it.second.data as PublishRecruitmentResult).abTestType = 2
                    (it.second.data as PublishRecruitmentResult).title =
                        mViewBinding.tvPublishButton.text.toString()
                    // A work status of 4 goes straight to the publish list page on tab 3, and no
                    // label page or finish page is shown.
                    if ((it.second.data as PublishRecruitmentResult?)?.work_info?.status == 4) {
                        WorkARouteNavigationUtil.navigationMyPublishRecruitActivity(
                            tabPosition = 3,
                        )
                    } else if (WorkPublishRecruitUtil.getWorkTypeLabel(
                            it.second.data as PublishRecruitmentResult,
                            level2List,
                            mViewBinding.prWorkType.list
                        )
                    ) {
                        // Reached when getWorkTypeLabel returns true for this result and the
                        // current work types. selectPropertiesBean is whatever startPublish last
                        // built, and null if no skill was ever selected.
                        PostJobSelectLabelActivity.startFirst(
                            activity,
                            it.second.data as PublishRecruitmentResult,
                            mViewBinding.employmentTypeView.employmentType,
                            it.first,
                            extraString,
                            selectPropertiesBean,
                            mViewModel.publishCountOfDay
                        )
                    } else {
                        // Posted from an H5 context: notify that page with the new work id,
                        // falling back to 0 when the id is missing, instead of opening the finish
                        // page.
                        if (!extraString.isNullOrEmpty()) {
                            CommonDataBusManager.sendRefreshEnterpriseGroupBombH5(
                                EnterpriseGroupBombBean(
                                    (it.second.data as PublishRecruitmentResult?)?.work_info?.id?.toLong()
                                        ?: 0L,
                                    extraString!!
                                )
                            )
                        } else {
                            WorkPublishRecruitUtil.skipForPublishRecruitmentFinish(
                                it.second.data as PublishRecruitmentResult
                            )
                        }
                        // The modify event goes out on both sub-routes of this branch, with the id
                        // narrowed to Int and 0 when missing.
                        WorkDataBusManager.postPublishModifyRecruitmentDataBus(
                            (it.second.data as PublishRecruitmentResult?)?.work_info?.id?.toInt()
                                ?: 0
                        )
                    }
                    // Runs for every success route: the activity closes, the current address is
                    // stored for the next post, and the cached draft is removed so it does not
                    // refill the form later.
                    activity?.finish()
                    saveAddress()
                    WorkPublishRecruitUtil.removeCachePublishRecruitInfo()
                }

                // Codes 4001 and 4007 get dedicated handling; 4007 opens the charge page with the
                // view model's needChargeBean and also shows the message, and any other code only
                // shows the message.
                4001 -> {
                    WorkPublishRecruitUtil.showSimilarityDialog(activity)
                }

                4007 -> {
                    CommonH5NavigationUtil.jumpToChargeBean(13, mViewModel.needChargeBean)
                    showToast(it.second.msg)
                }

                else -> {
                    showToast(it.second.msg)
                }
            }
            // Any non-zero code also reports a failed publish mark, using a fresh result that
            // carries only the source and abTestType 2.
            if (it.second.code != 0) {
                WorkPublishRecruitUtil.publishRecruitmentMark(
                    PublishRecruitmentResult().apply {
                        this.from = this@ArchitectureRecruitFragment.from
                        abTestType = 2
                    }, false
                )
            }
        }
        // Address picks posted on RxBus as RxBusAddressBean replace the shown address and hide the
        // location row; the subscription is kept in disposable and ended in onDestroy.
        disposable = RxBus.getDefault().toFlowable(RxBusAddressBean::class.java)
            .subscribe {
                if (it != null) {
                    mViewBinding.prAddress.showProjectAddress(it)
                    mViewBinding.prAddress.hideLocationLayout()
                }
            }
        // Delivers text requested by jointRecruitmentDetail and overwrites whatever the
        // description box holds.
        mViewModel.recruitmentDescribeLD.observe(this@ArchitectureRecruitFragment) {
            mViewBinding.voiceInputView.setEditTextContent(it.describe)
        }
        // Shows the config tips for the no-work-type state; once level-3 work types exist,
        // showEquityText replaces them with view-model texts.
        mViewModel.mEquityTipsLiveData.observe(this) {
            mViewBinding.equityTipsView.setContent(it.configs?.jgj_recruit_equity_tips_no_work_type?.sys_value)
        }
    }

    private var disposable: Disposable? = null

    /**
     * 发布招工的来源
     */
    private var from = 0

    override fun onDestroy() {
        super.onDestroy()
        // Ends the RxBus address subscription created in subscribeData.
        disposable?.dispose()
    }

    /**
     * Assigned only in startPublish when skills are selected, and passed on to the label page
     * after a successful publish.
     */
    private var selectPropertiesBean: ArrayList<WorkTypeProperties.PropertiesBean>? = null

    private fun initView() {
        // The title margin is adjusted only when the employment-type row is visible.
        if (mViewBinding.employmentTypeView.visibility == View.VISIBLE) {
            mViewBinding.prWorkType.changeTitleMarginTop()
        }
        mViewBinding.prAddress.getLocationInfo()
        WorkPublishRecruitUtil.setPublishRecruitmentRule(
            activity,
            mViewBinding.tvPublishRule
        )

        // Both employment-type switches wipe work types, description and skills, because work
        // types are chosen per employment type; the new type is then pushed to the activity model.
        mViewBinding.employmentTypeView.setOnFullTimeSelectedListener {
            clearFullTimeAndPartTimeData()
            mActivityViewModel?.setEmploymentType(mViewBinding.employmentTypeView.currentJobType)
        }
        mViewBinding.employmentTypeView.setOnPartTimeSelectedListener {
            clearFullTimeAndPartTimeData()
            mActivityViewModel?.setEmploymentType(mViewBinding.employmentTypeView.currentJobType)
        }
        // Picking work types unfreezes the description, so the next content change may regenerate
        // it. The selector gets the current list plus 1 for full-time or 2 otherwise, and its
        // callback also adopts the employment type chosen inside the selector.
        mViewBinding.prWorkType.setClickListener {
            _freezeDescription = false
            markEventClickButton(
                "/publish/recruit/info/b",
                clickButtonName = "选择工种",
                clickPositionText = "main",
                buttonPosition = 11
            )
            WorkTypeSelectorUtils.showWorkTypeSelectorPage(
                activity,
                mViewBinding.prWorkType.list,
                if (mViewBinding.employmentTypeView.isFullTimeJob()) 1 else 2,
            ) { level2List, level3List, workTypeSubgraph ->
                setWorkType(level2List, level3List, workTypeSubgraph, true)
                mViewBinding.employmentTypeView.setCurrentJobType(
                    workTypeSubgraph.choose_employment_type)
            }
        }
        // Marks the address as user-chosen, which lets cacheWhenExitIfNeed count it as draft
        // content, and unfreezes the description before opening the address picker with the
        // current address.
        mViewBinding.prAddress.setClickListener {
            _addressSelected = true
            _freezeDescription = false
            markEventClickButton(
                "/publish/recruit/info/b",
                clickButtonName = "选择工作地点",
                clickPositionText = "main",
                buttonPosition = 13
            )

            WorkPublishRecruitUtil.skipNewAddressSelectActivity(mViewBinding.prAddress.rxBusAddress)
        }

        // Tapping the location row counts as choosing an address too, with the same two flag
        // changes as the picker.
        mViewBinding.prAddress.setOnClickLocationInfoBeforeListener {
            _addressSelected = true
            _freezeDescription = false
        }
        mViewBinding.prAddress.setOnClickLocationInfoListener { }
        // Both fields report shown content through the same trio: regenerate the description,
        // recheck the publish button, and toggle the AI button.
        mViewBinding.prWorkType.setShowContentCallBack {
            jointRecruitmentDetail()
            changePublishButtonClickStatus()
            checkIfAiInputReady()
        }
        mViewBinding.prAddress.setShowContentCallBack {
            jointRecruitmentDetail()
            changePublishButtonClickStatus()
            checkIfAiInputReady()
        }

        // Only non-empty trimmed text is scanned: the first phone number found shows the phone
        // input prefilled, and no match hides it. Clearing the text leaves the input's visibility
        // as it was. Typing with the keyboard open marks the description as edited, which stops
        // automatic regeneration.
        mViewBinding.voiceInputView.setOnTextChangedListener { s ->
            val content: String = s.toString().trim()
            if (content.isNotEmpty()) {
                val phones = TelephoneNumberUtil.readTelNumByPattern(content)
                if (phones.isNotEmpty()) {
                    mViewBinding.phoneInputView.visibility = View.VISIBLE
                    mViewBinding.phoneInputView.showInputPhone(phones[0])
                } else {
                    mViewBinding.phoneInputView.visibility = View.GONE
                }
            }
            changePublishButtonClickStatus()
            if (activity != null && KeyboardUtils.isKeyboardVisible(activity)) {
                isEditDetail = true
            }
        }
        mViewBinding.voiceInputView.setOnClickVoiceInputListener { }
        mViewBinding.voiceInputView.btAiGenerate.setOnClickListener {
            // 埋点
            val clickBtnName = mViewBinding.voiceInputView.btAiGenerate.text.toString()
            // The position is 26 or 27 only for these two labels. Any other label is reported as -1.
            val buttonPosition = when (clickBtnName) {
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
                "main",
                MarkCompatUtil.getMarKatPage(),
                clickBtnName,
                buttonPosition
            )

            // The sheet receives 1, the selected work-type names and an address line joined from
            // city, district and snippet with nulls as empty, or null when no address exists; for
            // example, city "A", no district and snippet "B" give "AB". showNow attaches the sheet
            // at once.
            AIRecruitmentDescriptionBottomSheet.newInstance(
                1,
                mViewBinding.prWorkType.list.map { it.name },
                mViewBinding.prAddress.rxBusAddress?.let {
                    (it.cityName ?: "") + (it.adName ?: "") + (it.snippet ?: "")
                }
            ).showNow(
                childFragmentManager,
                AIRecruitmentDescriptionBottomSheet::class.simpleName
            )
            // The modal mark is sent right after the sheet is shown.
            AppMarKEventUtil.initialize().showModal(
                MarkCompatUtil.getMarKatPage(),
                "生成岗位描述弹框",
                "popup",
            )
        }
        // Voice input counts as a manual edit, so automatic description text no longer replaces
        // it.
        mViewBinding.voiceInputView.setOnVoiceInputListener {
            isEditDetail = true
        }
        // Phone and code edits only recheck the publish button; validation happens in
        // clickPublish.
        mViewBinding.phoneInputView.setEditPhoneTextChangedListener {
            changePublishButtonClickStatus()
        }
        mViewBinding.phoneInputView.setEditCodeTextChangedListener {
            changePublishButtonClickStatus()
        }
        // Marks the click with the button's current label, then runs a normal publish where toasts
        // and dialogs are shown.
        mViewBinding.tvPublishButton.setOnClickListener {
            val name = mViewBinding.tvPublishButton.text.toString()
            AppMarKEventUtil.initialize().clickButton(
                "/publish/recruit/info/b",
                0,
                name,
                "main",
                10
            )
            clickPublish(false)
        }
        // The navbar back goes through onBackPressed, so it may submit silently or show the
        // retention dialog.
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            AppMarKEventUtil.initialize().clickButton(
                "/publish/recruit/info/b",
                0,
                "返回",
                "main",
                1
            )
            onBackPressed()
        }
        // Prefills the address saved by saveAddress after the last successful post, if any.
        getAddress()?.let {
            mViewBinding.prAddress.showProjectAddress(it)
        }
    }

    private fun initWaitPublishInfo() {
        // The waiting-post id is taken from the host only when it implements IPublishRecruitment.
        if (activity is IPublishRecruitment) {
            mViewModel.setWaitPublishPid((activity as? IPublishRecruitment)?.waitPublishPid)
        }
        // Without a pending post or its work_info there is nothing to restore.
        if (recruitmentResult == null || recruitmentResult?.work_info == null) {
            return
        }
        val workInfo = recruitmentResult!!.work_info
        // The stored properties are a JSON list; a null parse becomes an empty list, so no skill
        // is preselected.
        val workTypeProperties =
            JsonProxy.instance().jsonToList(
                workInfo.work_type_properties,
                WorkTypeProperty::class.java
            ) ?: emptyList<WorkTypeProperty>()
        // The work types are looked up off the main thread and the skill view is filled back on
        // it, so saved type-14 skill ids come back marked. The employment type below is set at
        // once, before this lookup finishes.
        lifecycleScope.launch(Dispatchers.IO) {
            val workTypeList =
                workTypeService?.queryWorkTypeByIds(workTypeProperties.map { it.work_type_id.toLong() })
            withContext(Dispatchers.Main) {
                workTypeList?.let { setPrJobSkillViewData(it, workTypeProperties) }
            }
        }
        mViewBinding.employmentTypeView.setCurrentJobType(workInfo.choose_employment_type)
    }

    /**
     * 是否篡改职位描述的内容，编辑发布页内容时，不再联动职位描述
     */
    private var isEditDetail: Boolean = false

    /**
     * 联动职位描述
     */
    private fun jointRecruitmentDetail() {
        // Auto-generation stops for good once the user edits, and for now while a cached
        // description is frozen.
        if (isEditDetail) {
            return
        }
        if (_freezeDescription) return
        // Needs both a work type and non-empty address text, otherwise no request is sent.
        val hasWorkTypeAndAddress = mViewBinding.prWorkType.list
            .isNotEmpty() && mViewBinding.prAddress.inputContent.isNotEmpty()
        if (hasWorkTypeAndAddress) {
            // Builds city + district + "招" + work names joined by commas; for example, city "X",
            // district "Y" and names a and b give "XY招a,b", with an empty city part when there is
            // no address object.
            val sb = StringBuilder().apply {
                mViewBinding.prAddress.rxBusAddress?.let {
                    append(it.cityName ?: "")
                    append(it.adName ?: "")
                }
                append("招")
                append(StringUtils.joinToString(mViewBinding.prWorkType.list, ",") { it.name })
            }
            // The reply comes back through recruitmentDescribeLD and replaces the description
            // text.
            mViewModel.getRecruitmentDescribe(sb.toString())
        }
    }

    /**
     * 改变发布按钮的可点击状态
     */
    fun changePublishButtonClickStatus() {
        val flag1 = mViewBinding.prWorkType.list
            .isNotEmpty()//是否选择了工种
        val flag2 = mViewBinding.prAddress.inputContent.isNotEmpty()//是否选择了地址
        val flag3 = mViewBinding.voiceInputView.getEditTextContent().isNotEmpty()//是否输入了招工描述
        // INVISIBLE is treated like missing input and disables publishing.
        val flag4 = when (mViewBinding.phoneInputView.visibility) {
            View.GONE -> true
            View.VISIBLE -> mViewBinding.phoneInputView.isHavePhone()
            else -> false
        }//手机号码输入框隐藏，或显示且输入了手机号码
        // When the phone input shows, the code is needed only if its field is visible. Example:
        // phone entered, code field visible and empty, so flag5 is false and the button stays
        // disabled.
        val flag5 = when (mViewBinding.phoneInputView.visibility) {
            View.GONE -> true

            else -> when {
                mViewBinding.phoneInputView.phoneCodeIsGone() -> true
                mViewBinding.phoneInputView.phoneCodeIsVisible() -> mViewBinding.phoneInputView.isHaveCode()
                else -> false
            }
        }//需要验证码时是否输入了验证码
        // All five must hold; this is the only place that enables the button, and it runs on every
        // tracked edit.
        mViewBinding.tvPublishButton.isEnabled = flag1 && flag2 && flag3 && flag4 && flag5
    }

    /**
     * Set by the address controls; cacheWhenExitIfNeed counts a prefilled address as draft content
     * only after this is set.
     */
    private var _addressSelected = false

    /**
     * Set once any publish passes validation and never cleared here; onBackPressed uses it to
     * attempt a silent waiting post.
     */
    private var isClickSubmit = false

    /**
     * 发布
     */
    private fun clickPublish(isWaitPublish: Boolean): Boolean {
        // The draft is cached before any check, so even a rejected attempt keeps the form for
        // later.
        WorkPublishRecruitUtil.cachePublishRecruitInfo(
            mViewBinding.prWorkType.list,
            level2List,
            mViewBinding.prAddress.rxBusAddress,
            mViewBinding.voiceInputView.editTextContent,
            mViewBinding.employmentTypeView.currentJobType
        )

        val phone = UserManager.getUserPhone()
        // A visible phone must be empty or exactly 11 characters long; 10 digits fail. An empty
        // phone passes this check.
        if (mViewBinding.phoneInputView.visibility == View.VISIBLE &&
            (mViewBinding.phoneInputView.inputPhone.isNullOrEmpty() ||
                    mViewBinding.phoneInputView.inputPhone?.length == 11)
                    .not()
        ) {
            // In waiting mode (isWaitPublish true) every rejection is silent and only returns
            // false, so onBackPressed can fall back to the retention dialog.
            if (isWaitPublish.not()) {
                showToast("请输入正确的手机号码")
            }
            return false
        }
        // A number other than the account's own needs a code; this check only tests for null.
        if ((mViewBinding.phoneInputView.visibility == View.VISIBLE &&
                    mViewBinding.phoneInputView.inputPhone != phone &&
                    mViewBinding.phoneInputView.inputCode == null)
        ) {
            if (isWaitPublish.not()) {
                showToast("请输入验证码")
            }
            return false
        }

        // Changing to another number also requires real-name verification, which is checked only
        // while attached.
        if (mViewBinding.phoneInputView.visibility == View.VISIBLE &&
            mViewBinding.phoneInputView.inputPhone != phone &&
            UserManager.isVerified().not() && activity != null
        ) {//填写的手机号不是本机号码且未实名
            if (isWaitPublish.not()) {
                DialogRealNameAuthForChangePhone.showDialog(activity)
            }
            return false
        }

        isClickSubmit = true
        if (isWaitPublish.not()) {//不是等待去发布
            // Over the daily limit, publishing starts only from the dialog's btBottomEnd button;
            // any other button does nothing here.
            if (mViewModel.isSurpassLimitPublishCount()) {
                WorkPublishRecruitUtil.showPublishLimitDialog(
                    activity,
                    mViewModel.publishCountOfDay,
                    { dialog, v ->
                        if (dialog is TextContentDoubleUnfilledBtWctDialog) {
                            when (v.id) {
                                dialog.doubleUnfilledBtBinding.btBottomEnd.id -> startPublish(false)
                            }
                        }
                    }
                )
            } else {
                startPublish(false)
            }
        } else {
            // Waiting posts skip the daily-limit check.
            startPublish(true)
        }
        // True means validation passed and a publish was started or the limit dialog was shown.
        return true
    }

    private fun startPublish(isWaitPublish: Boolean) {
        val realName = UserManager.getRealName()
        var selectCityCode: String? = null
        // The second city code is sent only when coordinates exist and are non-empty; the address
        // view's own code is sent in all cases.
        mViewBinding.prAddress.lonLat?.let { it ->
            if (it.isNotEmpty()) {
                selectCityCode = mViewBinding.prAddress.selectCityCode
            }
        }
        // 1 when the filtered level-2 list is non-empty, else 0.
        val hasParent =
            if (WorkPublishRecruitUtil.filterHaveTagTypeWorkList(level2List).isNotEmpty()) 1 else 0
        val selectSkillData = mViewBinding.prJobSkillView.selectSkillData
        // With selected skills, the ids become one property bean of type 14 and are also kept for
        // the label page; without any, no properties JSON is sent.
        val workTypeProperty = if (selectSkillData.isNotEmpty()) {//如果有属性
            //选中的技能证书属性
            val skillPropertiesBean = WorkTypeProperties.PropertiesBean().apply {
                type_id = 14
                note = ""
                property_ids = selectSkillData.map { it.toInt() }
            }
            selectPropertiesBean = arrayListOf(skillPropertiesBean)
            //把所有选择的workType属性都放进去
            val workTypePropertiesList = WorkPublishRecruitUtil.generateWorkTypeProperties(
                level2List,
                mViewBinding.prWorkType.list
            )
            // Only the first generated entry whose work_type_id is a parent id with skill tags
            // gets the skill bean appended; other entries keep their properties.
            val skillWorkTypeIds = haveSkillDataLevel2WorkTypeId.map { it.toInt() }.toSet()
            workTypePropertiesList.find { skillWorkTypeIds.contains(it.work_type_id) }
                ?.apply {
                    val propertiesList = arrayListOf<WorkTypeProperties.PropertiesBean>().apply {
                        addAll(properties)
                        add(skillPropertiesBean)
                    }
                    properties = propertiesList
                }
            // Serialized here because the view model takes the properties as a JSON string.
            JsonProxy.instance().toJson(workTypePropertiesList)
        } else null

        // The number and its code count only while the phone input shows, as clickPublish checks them:
        // a text that no longer holds a number hides it, and the account's own phone is the contact.
        val phoneShown = mViewBinding.phoneInputView.visibility == View.VISIBLE
        // Argument order matters because the call is positional: description, optional phone, real
        // name, city code, detail address, work-type ids, optional code, coordinates, conditional
        // city code, the constant 1, parent flag, properties JSON, waiting flag and part-time
        // flag.
        mViewModel.publishRecruitment(
            mViewBinding.voiceInputView.editTextContent,
            mViewBinding.phoneInputView.inputPhone.takeIf { phoneShown },
            realName,
            mViewBinding.prAddress.selectCityCode,
            mViewBinding.prAddress.detailAddress,
            mViewBinding.prWorkType.selectWorkTypeIds,
            mViewBinding.phoneInputView.inputCode.takeIf { phoneShown },
            mViewBinding.prAddress.lonLat,
            selectCityCode,
            1,
            hasParent,
            workTypeProperty,
            isWaitPublish,
            mViewBinding.employmentTypeView.isPartTimeJob()
        )
    }

    fun onBackPressed() {
        // Nothing happens without a host activity.
        if (activity == null) return
        // After an earlier submit with the form still valid, leaving tries a silent waiting post;
        // on success it opens the recruit list and closes this activity.
        if (isClickSubmit && mViewBinding.tvPublishButton.isEnabled) {//点击过提交按钮，进行等待发布
            if (clickPublish(true)) {
                WorkARouteNavigationUtil.navigationMyRecruit()
                activity?.finish()
                return
            }
            // A failed silent post falls back to the retention dialog, as does any back press
            // before the first submit.
            showDetentionDialog()
            return
        }
        showDetentionDialog()
    }

    /**
     * True when a cached draft brought its own description; it blocks regeneration until the user
     * picks a work type or address.
     */
    private var _freezeDescription = false

    private fun showDetentionDialog() {
        // Stored under a single key in one store, with 0 when absent, so the stronger dialog shows
        // at most once per day as judged by isToady.
        DataStoreProxy.instance().let { store ->
            val timestamp = store.getValue(
                "key_strong_block_timestamp",
                0L,
                "store_publish_recruitment"
            )
            if (DateUtils.isToady(timestamp)) {
                // The stored time is today, so a lighter confirm dialog is shown: leaving caches
                // the draft and closes, and staying only dismisses.
                IconableActionDialog.Builder(requireContext())
                    // 温馨提示
                    .setTitle("温馨提示")
                    // 确定要退出吗？发布后最快5分钟就能招到靠谱牛人！
                    .setContent("确定要退出吗？发布后最快5分钟就能招到靠谱牛人！")
                    // 我要离开
                    .setNegativeButtonText("我要离开")
                    // 继续发布
                    .setPositiveButtonText("继续发布")
                    .setNegativeWidthFixed(true)
                    .setOnNegativeClickListener { dialog, v ->
                        cacheWhenExitIfNeed()
                        dialog.dismiss()
                        activity?.finish()
                    }
                    .setOnPositiveClickListener { dialog, v -> dialog.dismiss() }
                    .build()
                    .show()
            } else {
                // The time is stored before the dialog shows, so a later back press today gets the
                // lighter dialog.
                store.putValue(
                    "key_strong_block_timestamp",
                    System.currentTimeMillis(),
                    "store_publish_recruitment"
                )
                DialogPublishRecruitDetention.showDialog(
                    requireActivity(),
                    {
                        // 离开页面
                        cacheWhenExitIfNeed()
                        // Leaving sends an inner message, 7 when any address or work type is
                        // filled and 6 otherwise; the result is not used.
                        CommonRepository.eventInnerMessage(if (isEditPublishContent()) 7 else 6).subscribe()
                        activity?.finish()
                    },
                    { })
            }
        }
    }

    /**
     * 发布内容编辑标识
     */
    private fun isEditPublishContent(): Boolean {
        // False only when the city code, the detail address and the work-type ids are all empty;
        // any one of them counts as edited.
        if (TextUtils.isEmpty(mViewBinding.prAddress.selectCityCode)) {
            if (TextUtils.isEmpty(mViewBinding.prAddress.detailAddress)) {
                if (TextUtils.isEmpty(mViewBinding.prWorkType.selectWorkTypeIds)) {
                    return false
                }
            }
        }
        return true
    }

    /**
     * The level-2 parents for the current selection; replaced in setWorkType and initData, and
     * read by publish, caching and the success route.
     */
    private val level2List = mutableListOf<WorkTypeDto>()
    private val keyOfAddress: String by lazy {
        "key_of_address"
    }

    /**
     * 保存地址
     */
    private fun saveAddress() {
        // Stores the current address even when it is null; getAddress reads it back in initView.
        DataStoreProxy.instance().run { putValue(keyOfAddress, mViewBinding.prAddress.rxBusAddress) }
    }

    /**
     * Null when nothing is stored.
     */
    private fun getAddress() =
        DataStoreProxy.instance()
            .getValue(keyOfAddress, null as RxBusAddressBean?)


    private fun setWorkType(
        level2List: List<WorkTypeDto>,
        level3List: List<WorkTypeDto>,
        workTypeSubgraph: WorkTypeSubgraph? = null,
        isCallBack: Boolean = true,
        propertiesList: List<WorkTypeProperty> = emptyList(),
    ) {
        // Qualified because the parameter has the same name as this field.
        this@ArchitectureRecruitFragment.level2List.clear()
        this@ArchitectureRecruitFragment.level2List.addAll(level2List)
        // isCallBack goes to the list view; from the selector it is true, so the content callbacks
        // can run.
        mViewBinding.prWorkType.showList(level3List, isCallBack)
        setJobSkillView(level3List, propertiesList)
        // An empty selection leaves the previous tips in place.
        if (level3List.isNotEmpty()) {
            showEquityText()
        }
    }

    private fun showEquityText() {
        // Chooses between two view-model texts by the daily publish limit.
        if (mViewModel.isSurpassLimitPublishCount()) {
            mViewBinding.equityTipsView.setContent(mViewModel.getEquityTextForWorkTypeTwo())
        } else {
            mViewBinding.equityTipsView.setContent(mViewModel.getEquityTextForWorkTypeOne())
        }
    }

    /**
     * The tag options now offered, rebuilt by each skill load.
     */
    private var workTypeLevel3SkillDatas: MutableList<JobSkillCertificateBean> = mutableListOf()
    /**
     * pid values of work types that have skill tags; startPublish matches property entries against
     * them.
     */
    private var haveSkillDataLevel2WorkTypeId: MutableList<Long> = mutableListOf()
    /**
     * User picks kept across work-type changes, so re-adding a type restores its ticks.
     */
    private val cacheWorkTypeTags = mutableListOf<JobSkillCertificateBean>()// 缓存技能标签

    private fun setJobSkillView(
        level3List: List<WorkTypeDto>,
        propertiesList: List<WorkTypeProperty> = emptyList()
    ) {
        // Work types without an id are dropped from the query.
        val workTypeIds = level3List.mapNotNull { it.id }
        // Options are cleared at once, and the old view stays until the async query refills it.
        workTypeLevel3SkillDatas.clear()

        if (level3List.isNotEmpty()) {
            val observable = Observable.fromCallable {
                workTypeService?.queryWorkTypeByIds(workTypeIds)
            }
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())

            // The subscription is passed to add; an empty or missing result leaves the skill view
            // untouched.
            val queryWorkTypeDisposable = observable.subscribe { workTypeList ->
                workTypeList?.let {
                    setPrJobSkillViewData(it, propertiesList)
                }
            }
            add(queryWorkTypeDisposable)
        } else {
            // With no level-3 work types, no query runs and the skill row is hidden.
            mViewBinding.prJobSkillView.visibility = View.GONE
        }
    }

    private fun setPrJobSkillViewData(
        workTypeV2Po: List<WorkTypeV2Po>,
        propertiesList: List<WorkTypeProperty> = emptyList()
    ) {
        // An empty lookup returns before anything is cleared, keeping the previous options.
        if (workTypeV2Po.isEmpty()) return
        haveSkillDataLevel2WorkTypeId.clear()

        // 后面工种的技能标签排在前面
        val datas = mutableListOf<JobSkillCertificateBean>()
        workTypeV2Po.forEach { workType ->
            val skillTagValue = workType.tagList?.find { it?.type == 14 }
            if (skillTagValue != null && !skillTagValue.value.isNullOrEmpty()) {
                // Each type's tags are inserted at index 0; types A then B with tags a1 and b1
                // give [b1, a1]. A null id or name becomes the string "null".
                datas.addAll(0, skillTagValue.value!!.map {
                    val id = it?.id.toString()
                    val title = it?.name.toString()
                    JobSkillCertificateBean(
                        id,
                        title,
                        workType.id,
                        false,
                    )
                })
                val pid = workType.pid
                // Each parent is recorded once, whatever number of its children carry tags.
                if (pid != null && !haveSkillDataLevel2WorkTypeId.contains(pid)) {
                    haveSkillDataLevel2WorkTypeId.add(pid)
                }
            }
        }
        // distinctBy keeps the first copy, which comes from the later work type.
        workTypeLevel3SkillDatas.addAll(datas.distinctBy { it.id })

        val filterSelectedDatas = mutableListOf<JobSkillCertificateBean>()
        // Saved properties win over the in-memory picks: an option is ticked when its numeric id
        // appears in any type-14 entry.
        if (propertiesList.isNotEmpty() && workTypeLevel3SkillDatas.isNotEmpty()) {
            propertiesList.forEach { property ->
                if (property.properties.isNullOrEmpty()) return@forEach

                val filterData =
                    property.properties?.find { it.type_id == 14L } ?: return@forEach

                workTypeLevel3SkillDatas.forEach { data ->
                    if (!filterData.property_ids.isNullOrEmpty() &&
                        filterData.property_ids?.contains(data.id.toInt()) == true
                    ) {
                        data.isCheck = true
                        filterSelectedDatas.add(data)
                    }
                }
            }
        } else {
            // Without saved properties, the options also held in cacheWorkTypeTags are preselected
            // by id.
            filterSelectedDatas.addAll(workTypeLevel3SkillDatas.mapNotNull { newData ->
                cacheWorkTypeTags.find { it.id == newData.id }
            })
        }
        mViewBinding.prJobSkillView.visibility =
            if (workTypeLevel3SkillDatas.size > 0) View.VISIBLE else View.GONE
        // The picks for the reported work types replace their cached picks, and the picks for
        // other types stay. Example: cache holds tags for types 1 and 2, and a callback for type 1
        // with picks S leaves S plus the type-2 tags.
        mViewBinding.prJobSkillView.setJobSkillCallBack { selectData, workTypeIds ->
            val otherTags = cacheWorkTypeTags.filter { !workTypeIds.contains(it.workTypeId) }
            cacheWorkTypeTags.run {
                clear()
                addAll(selectData)
                addAll(otherTags)
            }
        }
        mViewBinding.prJobSkillView.setWorkSkillData(workTypeLevel3SkillDatas, filterSelectedDatas, true)
    }

    /**
     * Nothing shows when detached; -2 is passed on as the toast's tips value.
     */
    private fun showToast(text: String, tips: Int = -2) {
        activity?.apply {
            JgjCommonToast.instance()
                .showShortToast(this, text, tips)
        }
    }

    private fun clearFullTimeAndPartTimeData() {
        // Empty lists also hide the skill row, and the equity tips are left as they were.
        setWorkType(emptyList(), emptyList())
        mViewBinding.voiceInputView.setEditTextContent("")
        mViewBinding.prJobSkillView.clearSelectSkillData()
    }

    /**
     * Called from outside; the employment type is reread from the activity model after the work
     * types change.
     */
    fun switchWorkType(
        level2: List<WorkTypeDto>,
        level3: List<WorkTypeDto>,
        workTypeSubgraph: WorkTypeSubgraph
    ) {
        setWorkType(level2, level3, workTypeSubgraph)
        mViewBinding.employmentTypeView.setCurrentJobType(mActivityViewModel?.employmentType)
    }


    fun showCachePublishRecruitInfo(cacheInfo: CachePublishRecruitInfoBean) {
        // A non-blank cached description is frozen so regeneration does not overwrite it.
        _freezeDescription = cacheInfo.recruitDetail.isNullOrBlank().not()
        setWorkType(cacheInfo.level2List, cacheInfo.level3List)
        mViewBinding.prAddress.showProjectAddress(cacheInfo.address)
        mViewBinding.voiceInputView.setEditTextContent(cacheInfo.recruitDetail)
        // Uses the skill view's visibility as it stands at this moment.
        if (mViewBinding.prJobSkillView.visibility == View.VISIBLE) {
            mViewBinding.prJobSkillView.setWorkSkillData(
                cacheInfo.workSkillData,
                cacheInfo.selectWorkSkillData,
                true
            )
        }
        mViewBinding.employmentTypeView.setCurrentJobType(cacheInfo.jobType)
    }

    private fun getInitializationParams(): PublishRecruitInitializationBean? {
        // A safe cast, so an absent or differently typed argument skips initialize.
        return arguments?.getSerializable(ARG_INITIALIZATION_PARAMS) as? PublishRecruitInitializationBean
    }

    /**
     * Exposes the current address object, which is null when none is shown.
     */
    val fillInAddress: RxBusAddressBean? get() = mViewBinding.prAddress.rxBusAddress

    override fun onGenerateResult(
        env: AIRecruitmentDescriptionBottomSheet,
        code: Int,
        result: String?
    ) {
        // The result replaces the text even when null. The button is relabelled only for real
        // text, and the description then counts as edited so automatic text won't replace it.
        mViewBinding.voiceInputView.setEditTextContent(result)
        if (result.isNullOrBlank().not()) {
            mViewBinding.voiceInputView.btAiGenerate.text = "重新写描述"
        }
        isEditDetail = true
    }

    private fun checkIfAiInputReady() {
        // Unlike the publish checks, this needs an address object, not just address text.
        val isReady = when {
            mViewBinding.prWorkType.list.isEmpty() -> false
            mViewBinding.prAddress.rxBusAddress == null -> false
            else -> true
        }
        mViewBinding.voiceInputView.flAiGenerate.visibility = if (isReady) View.VISIBLE else View.GONE
    }

    /**
     * Runs last in onViewCreated, so these values override the ones restored earlier.
     */
    private fun initialize(initializationParams: PublishRecruitInitializationBean) {
        setWorkType(
            initializationParams.level2s,
            initializationParams.level3s
        )
        mViewBinding.prAddress.showProjectAddress(initializationParams.address)
        mViewBinding.employmentTypeView.setCurrentJobType(initializationParams.employmentType)

        // 按需聚焦
        when (initializationParams.launch) {
            1 -> { // 工种
                mViewBinding.prWorkType.callSelectWorkType()
            }

            2 -> { // 地址
                mViewBinding.prAddress.callSelectAddress()
            }
        }
    }

    /**
     * 尝试缓存招聘信息，便于返回时重新填入
     */
    private fun cacheWhenExitIfNeed() {
        // The address counts only when the user chose it, because a restored or located address
        // alone is not a draft; any one of the four conditions is enough to cache.
        if (
            mViewBinding.prWorkType.list.isNotEmpty() ||
            level2List.isNotEmpty() ||
            (mViewBinding.prAddress.rxBusAddress != null && _addressSelected) ||
            mViewBinding.voiceInputView.editTextContent.isNotBlank()
        ) {
            //有草稿才存缓存
            WorkPublishRecruitUtil.cachePublishRecruitInfo(
                mViewBinding.prWorkType.list,
                level2List,
                mViewBinding.prAddress.rxBusAddress,
                mViewBinding.voiceInputView.editTextContent,
                mViewBinding.employmentTypeView.currentJobType
            )
        }
    }
}
