/*
 * Runs a form for publishing a new job post or changing an existing one, resolving an action code
 * and an optional PostJobSnapshot from the launching Intent. Form state such as work time type,
 * work types, address, licenses, labels and the cached generated details lives in PostJobViewmodel
 * flows, which coroutines started in onCreate mirror into views. The title, detail, contact,
 * telephone and code values stay in the views themselves. Flow collectors and text listeners call
 * setPostButtonEnable with a fresh read of every field, so the submit button follows
 * checkIfFormComplete. Work type and address pickers return through activity result launchers, two
 * of which continue into AI detail generation. postJob hands a snapshot to PostJobDelegate and
 * routes on the result's action, while the back callback either reports a pending post, shelves a
 * snapshot, or first shows one of two exit dialogs.
 */
package com.torlanex.workimpl.ui.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.bean.PostJobLeaveReasonBean
import com.torlanex.workimpl.bean.bean.PostJobSnapshot
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.dto.req.PostJobPropertyReq
import com.torlanex.workimpl.bean.dto.resp.WorkTypeTagValueDto
import com.torlanex.workimpl.bean.publishrecruit.WorkLabelsBean
import com.torlanex.workimpl.ui.fragment.AIRecruitmentDescriptionBottomSheet
import com.torlanex.workimpl.ui.popup.LicensesSelectorBottomSheet
import com.torlanex.workimpl.ui.popup.PostJobLeaveReasonBottomSheet
import com.torlanex.workimpl.ui.publishrecruit.activity.PostJobSelectLabelActivity
import com.torlanex.workimpl.ui.publishrecruit.dialog.DialogPerfectWorkLabel
import com.torlanex.workimpl.ui.publishrecruit.viewmodel.ArchitectureRecruitSelectLabelViewModel
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.torlanex.workimpl.viewmodel.PostJobTagViewmodel
import com.torlanex.workimpl.viewmodel.PostJobViewmodel
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.basic.tools.view.StringTools
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.repo.NewCityDataRepo
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.PostJobMark
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.common.utils.WebLauncher
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.color
import com.jz.scaffold.extension.logE
import com.jz.scaffold.onClick
import com.jz.scaffold.popup.dialog.IconableActionDialog
import com.jz.scaffold.popup.dialog.LoadingDialog
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityPostJobBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import java.io.Serializable
import kotlin.text.isBlank
import com.jz.basic.keel.bean.TipsPacked
import com.jz.scaffold.extension.processingTipsPack
import com.jz.common.utils.BlockUtils

/**
 * 描述：发布&修改岗位页面
 */
class PostJobActivity : AppCompatActivity(), AIRecruitmentDescriptionBottomSheet.OnGenerateResult {
    /**
     * Created on first access, which is the setContentView call in onCreate; every later
     * _viewbinding read returns that same inflated hierarchy.
     */
    private val _viewbinding by lazy {
        WorkActivityPostJobBinding.inflate(
            layoutInflater
        )
    }

    /**
     * Built through a custom factory that receives the resolved action from the getter below and
     * the snapshot id, so a modify request for a status 7 snapshot arrives as 1. Most later code
     * reads the action back as _viewmodel.action rather than from the Intent.
     */
    private val _viewmodel: PostJobViewmodel by lazy {
        ViewModelProvider(this, PostJobViewmodel.Factory(application, action, initializeSnapshot?.id))
            .get(PostJobViewmodel::class.java)
    }

    /**
     * Holds the label list chosen in DialogPerfectWorkLabel and turns it into properties in
     * getSelectLabel; it is separate from _labelViewmodel, which only loads the label options.
     */
    private val labelViewModel: ArchitectureRecruitSelectLabelViewModel by viewModels<ArchitectureRecruitSelectLabelViewModel>()

    /**
     * Read only by showLabelSelectDialog, which suspends on queryLabels to load the tag groups for
     * the current work types and work time type.
     */
    private val _labelViewmodel: PostJobTagViewmodel by lazy {
        ViewModelProvider(this).get(PostJobTagViewmodel::class.java)
    }

    /**
     * Performs the submission awaited in postJob; it is given the same _viewmodel instance the
     * activity uses.
     */
    private val _postJobDelegate by lazy { PostJobDelegate(this, _viewmodel) }

    /**
     * 语音输入。
     * */
    private val _voiceInputHelper by lazy { VoiceRecognizerDialogHelper(this) }

    /**
     * Set by the back callback after it has shown either exit dialog; the next back press then
     * shelves a snapshot and finishes without asking again, even if the user chose to stay.
     */
    private var _exitConfirmed = false //是否已经弹出过退出确认？

    /**
     * Becomes true only when a submit result has action 3 and carries an id; from then on back
     * reports the pending post, shows the draft toast, opens the recruitment list and finishes
     * instead of asking.
     */
    private var _createdPendingPostJobId = false //是否已创建待提交的岗位 id？

    /**
     * 岗位操作类型，取自[ARG_ACTION]。
     *
     * 修改(2)状态为 7 的岗位时，按新建(1)处理。
     * */
    private val action get() = intent.getIntExtra(ARG_ACTION, 1).let {
        // Because this is a getter, every read parses the Intent again. Traced: no extra gives 1,
        // 4 stays 4, and 2 with a snapshot whose status is null or anything other than 7 stays 2.
        when (it) {
            2 -> when (initializeSnapshot?.status) {
                7 -> 1
                else -> 2
            }

            else -> it
        }
    }

    /**
     * 外部传入的初始快照。
     * */
    private val initializeSnapshot: PostJobSnapshot?
        get() = intent.getParcelableExtra(ARG_SNAPSHOTS)

    companion object {
        //快照实体
        const val ARG_SNAPSHOTS = "snapshots"

        //岗位操作类型
        const val ARG_ACTION = "action"

        // 免费修改总次数
        const val ARG_FREE_MODIFY_TOTAL = "free_modify_count"
    }

    /**
     * The order matters: the layout is set before any view is touched, titles and visibilities are
     * set before data, and reloadSnapshot runs before setViewListener, so fields restored from a
     * passed snapshot do not fire the text listeners. A shelved draft is applied later from a
     * dialog, when the listeners are attached and do fire. The back callback is bound to this
     * lifecycle last.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //<editor-fold desc="初始化页面">
        setContentView(_viewbinding.root)

        // Pads the status bar with the placeholder view and gives it the light background colour
        // with dark icons.
        ImmersionBar.with(this).statusBarView(_viewbinding.vStatusBarPlaceholder)
            .statusBarColor(R.color.scaffold_bg_light).statusBarDarkFont(true).init()

        // The "from" extra defaults to 0 and is forwarded to the label selection page after a
        // successful new post.
        _viewmodel.from.postValue(intent.getIntExtra("from", 0))

        initializeUi()
        initializeData()
        //</editor-fold>
        // 从快照中重建上次的编辑内容（快照参数可能来自外界传递的快照，也可能是自身暂存的快照）
        reloadSnapshot()
        //<editor-fold desc="绑定数据和事件">
        collectData()
        setViewListener()
        //</editor-fold>
        //定位推荐工作地点
        locate()
        onBackPressedDispatcher.addCallback(this, _onBackPressedCallback)
    }

    /**
     * Actions 1 and 4 get the publish title; any other action picks a modify title from the
     * snapshot's workTimeType, where 1 or 2 give the recruitment wording and anything else,
     * including no snapshot, gives the short wording. Visibility then follows _viewmodel.action,
     * so action 4 shows neither the label row, the work time switch nor the contact field.
     */
    private fun initializeUi() {
        // Runs before any text is set; scale() starts from the view's current size, so each call
        // rescales whatever size the view has at that moment.
        scaleText(_viewbinding.root)
        when (action) {
            1 -> _viewbinding.navigationBar.setNavbarTitleText("发布岗位信息")
            4 -> _viewbinding.navigationBar.setNavbarTitleText("发布岗位信息")
            else -> when (initializeSnapshot?.workTimeType) {
                1 -> _viewbinding.navigationBar.setNavbarTitleText("修改招聘岗位")
                2 -> _viewbinding.navigationBar.setNavbarTitleText("修改招聘岗位")
                else -> {
                    _viewbinding.navigationBar.setNavbarTitleText("修改岗位")
                }
            }
        }

        //选择职位标签：仅修改岗位才出现
        _viewbinding.selectLabels.visibility = if (_viewmodel.action == 2) View.VISIBLE else View.GONE
        //岗位类型：仅新建岗位才出现
        _viewbinding.llWorkTimeType.visibility = if (_viewmodel.action == 1) View.VISIBLE else View.GONE
        //联系人姓名：仅修改岗位才出现
        _viewbinding.inputContact.visibility = if (_viewmodel.action == 2) View.VISIBLE else View.GONE

        //发布规则
        _viewbinding.tvAgreement.movementMethod = LinkMovementMethod.getInstance()
        // The middle segment is drawn in the primary colour and carries a click handler that
        // reports the tap and opens the publishing rules page.
        _viewbinding.tvAgreement.text = SpannedString(SpannableStringBuilder().apply {
            append("发布岗位即表示遵守")
            append("《吉工家岗位发布规则》".onClick(ContextCompat.getColor(this@PostJobActivity, R.color.scaffold_primary)) {
                PostJobMark.postJobClickButton(_viewmodel.action, "发布规则", 12)
                WebLauncher.launchPublishRecruitmentRule(this@PostJobActivity)
            })
            append("，如果违反规则可能导致你的账号异常")
        })
    }

    /**
     * A status 7 snapshot is treated as a new post by the action getter, yet its id becomes the
     * pending id, so postJob submits against that id and shelveSnapshot sees a pending id and does
     * not store a new draft.
     */
    private fun initializeData() {
        if (initializeSnapshot?.status == 7) {
            _viewmodel.setPendingPostJobId(initializeSnapshot?.id)
        }
    }

    /**
     * A snapshot from the Intent is applied at once with no prompt; without one, a previously
     * shelved draft is offered through a dialog.
     */
    private fun reloadSnapshot() = when (val snapshot = initializeSnapshot) {
        null -> unshelveSnapshot()
        else -> applySnapshot(snapshot)
    }

    /**
     * Each flow gets its own coroutine in lifecycleScope, so all collection stops when the
     * activity is destroyed; with collectLatest a newer value cancels an unfinished block for the
     * older one.
     */
    private fun collectData() {
        lifecycleScope.launch {
            _viewmodel.benefitsDescriptionFlow.collectLatest {
                _viewbinding.inputDetail.setHint(it)
            }
        }
        lifecycleScope.launch {
            _viewmodel.workTimeTypeFlow.collectLatest {
                displayWorkTimeType(it)
            }
        }
        lifecycleScope.launch {
            _viewmodel.licensesOptionsFlow.collectLatest {
                // The licenses row is hidden whenever there are no options; showLicensesSelector
                // also returns early on an empty list.
                _viewbinding.selectLicenses.visibility = if (it.isEmpty()) View.GONE else View.VISIBLE
            }
        }
        lifecycleScope.launch {
            _viewmodel.licensesSelectedFlow.collectLatest {
                displayLicensesIfAvailable(it)
            }
        }
        lifecycleScope.launch {
            // Work type and address are not text fields, so their collectors recompute the button
            // themselves. Work type matters because checkIfFormComplete demands a title only for
            // enterprise types, and displayWorkType shows the title field for the same case.
            _viewmodel.workTypeFlow.collectLatest {
                displayWorkType(it)
                setPostButtonEnable(
                    it,
                    _viewmodel.addressFlow.value,
                    _viewbinding.inputTitle.text?.toString()?.trim(),
                    _viewbinding.inputDetail.text?.toString()?.trim(),
                    readUsername(),
                    _viewbinding.inputTelephone.text?.toString()?.trim(),
                    _viewbinding.etVerificationCode.text?.toString()?.trim()
                )
            }
        }
        lifecycleScope.launch {
            // Same pattern as the work type collector, with the new address passed in and the
            // other values read fresh.
            _viewmodel.addressFlow.collectLatest {
                displayAddress(it)
                setPostButtonEnable(
                    _viewmodel.workTypeFlow.value,
                    it,
                    _viewbinding.inputTitle.text?.toString()?.trim(),
                    _viewbinding.inputDetail.text?.toString()?.trim(),
                    readUsername(),
                    _viewbinding.inputTelephone.text?.toString()?.trim(),
                    _viewbinding.etVerificationCode.text?.toString()?.trim()
                )
            }
        }
        lifecycleScope.launch {
            // A null suggestion hides the chip; a non-null one shows it with the formatted
            // address.
            _viewmodel.suggestionAddressFlow.collectLatest {
                displaySuggestionAddress(it)
            }
        }
        lifecycleScope.launch {
            _viewmodel.labelsTextFlow.collectLatest {
                _viewbinding.selectLabels.setText(it)
            }
        }
        lifecycleScope.launch {
            _viewmodel.generateDetailFlow.collectLatest {
                // Null or blank values are ignored, so an empty emission does not wipe what the
                // user typed.
                if (!it.isNullOrBlank()) _viewbinding.inputDetail.setText(it)
            }
        }
        lifecycleScope.launch {
            // A positive remaining count disables the button and shows it as seconds, for example
            // 59 shows "59s"; zero or below re-enables it with the default label.
            _viewmodel.obtainVerifyCodeCoolDownFlow.collectLatest {
                _viewbinding.btObtainVerificationCode.isEnabled = it <= 0
                _viewbinding.btObtainVerificationCode.text = if (it > 0) "${it}s" else "获取验证码"
            }
        }
        lifecycleScope.launch {
            // Each value is written into the code field in its string form; the next collector, on
            // the same flow, moves focus to that field.
            _viewmodel.launchDaltaToCodeFlow.collectLatest {
                _viewbinding.etVerificationCode.setText("$it")
            }
        }
        lifecycleScope.launch {
            _viewmodel.launchDaltaToCodeFlow.collectLatest {
                _viewbinding.etVerificationCode.requestFocus()
            }
        }
        //提示
        lifecycleScope.launch {
            // Messages from the viewmodel use the same short warning toast as local validation.
            _viewmodel.tipFlow.collectLatest {
                showWarningTips(it)
            }
        }
        //提交按钮文案
        lifecycleScope.launch {
            _viewmodel.postButtonTextFlow.collectLatest {
                _viewbinding.btPost.text = it
            }
        }
    }

    /**
     * Every text listener ends in setPostButtonEnable, passing its own new text and fresh reads
     * for the rest, so the button state is computed from current values after each edit.
     */
    private fun setViewListener() {
        //标题
        _viewbinding.inputTitle.doAfterTextChanged {
            setPostButtonEnable(
                _viewmodel.workTypeFlow.value,
                _viewmodel.addressFlow.value,
                it?.toString()?.trim(),
                _viewbinding.inputDetail.text?.toString()?.trim(),
                readUsername(),
                _viewbinding.inputTelephone.text?.toString()?.trim(),
                _viewbinding.etVerificationCode.text?.toString()?.trim()
            )
        }
        //详细信息
        _viewbinding.inputDetail.doAfterTextChanged {
            // The telephone field is rewritten on every detail change: a new non-enterprise post
            // takes the first number found in the detail, an enterprise post takes the account
            // phone, and a modify takes the snapshot's phone. For non-modify actions the telephone
            // row is hidden when no number results.
            displayContactIfFound(_viewmodel.workTypeFlow.value, it ?: "")
            setPostButtonEnable(
                _viewmodel.workTypeFlow.value,
                _viewmodel.addressFlow.value,
                _viewbinding.inputTitle.text?.toString()?.trim(),
                it?.toString()?.trim(),
                readUsername(),
                _viewbinding.inputTelephone.text?.toString()?.trim(),
                _viewbinding.etVerificationCode.text?.toString()?.trim()
            )
        }
        //联系人
        _viewbinding.inputContact.doAfterTextChanged {
            setPostButtonEnable(
                _viewmodel.workTypeFlow.value,
                _viewmodel.addressFlow.value,
                _viewbinding.inputTitle.text?.toString()?.trim(),
                _viewbinding.inputDetail.text?.toString()?.trim(),
                readUsername(),
                _viewbinding.inputTelephone.text?.toString()?.trim(),
                _viewbinding.etVerificationCode.text?.toString()?.trim()
            )
        }
        //联系电话
        _viewbinding.inputTelephone.doAfterTextChanged {
            val defaultPhone = UserManager.getUserPhone()
            // Anything other than the account phone, including an empty field, shows the
            // verification code section; typing exactly the account number hides it again.
            validateTelephoneAndToggleVerification(!TextUtils.equals(it, defaultPhone))
            setPostButtonEnable(
                _viewmodel.workTypeFlow.value,
                _viewmodel.addressFlow.value,
                _viewbinding.inputTitle.text?.toString()?.trim(),
                _viewbinding.inputDetail.text?.toString()?.trim(),
                readUsername(),
                it?.toString()?.trim(),
                _viewbinding.etVerificationCode.text?.toString()?.trim()
            )
        }
        //验证码
        _viewbinding.etVerificationCode.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // Only afterTextChanged does work; the other two callbacks are required by
            // TextWatcher.
            override fun afterTextChanged(s: Editable?) {
                setPostButtonEnable(
                    _viewmodel.workTypeFlow.value,
                    _viewmodel.addressFlow.value,
                    _viewbinding.inputTitle.text?.toString()?.trim(),
                    _viewbinding.inputDetail.text?.toString()?.trim(),
                    readUsername(),
                    _viewbinding.inputTelephone.text?.toString()?.trim(),
                    s?.toString()?.trim()
                )
            }
        })
        //返回
        _viewbinding.navigationBar.navbarLeftLayoutView?.setOnClickListener {
            // Going through the dispatcher runs _onBackPressedCallback, so the toolbar arrow and
            // system back share the same draft and dialog logic.
            onBackPressedDispatcher.onBackPressed()
            PostJobMark.postJobClickButton(_viewmodel.action, "退出页面", 1)
        }
        //全职工
        _viewbinding.btFullTimeWork.setOnClickListener {
            //切换岗位类型时，清空之前已输入的标题和详情
            _viewbinding.inputTitle.setText("")
            _viewbinding.inputDetail.setText("")
            // Title and detail are cleared even when the already selected type is pressed again;
            // the work type list is emptied only when setWorkTimeType returns true.
            if (_viewmodel.setWorkTimeType(1)) {
                _viewmodel.setWorkType(emptyList())
            }
            PostJobMark.postJobClickButton(_viewmodel.action, "招全职", 2)
        }
        //兼职工
        _viewbinding.btPartTimeWork.setOnClickListener {
            //切换岗位类型时，清空之前已输入的标题和详情
            _viewbinding.inputTitle.setText("")
            _viewbinding.inputDetail.setText("")
            // Same steps as the full-time button, with work time type 2.
            if (_viewmodel.setWorkTimeType(2)) {
                _viewmodel.setWorkType(emptyList())
            }
            PostJobMark.postJobClickButton(_viewmodel.action, "招兼职/临工", 3)
        }
        //选择工种
        _viewbinding.selectWorkType.setOnSelectListener {
            PostJobMark.postJobClickButton(_viewmodel.action, "选择工种", 4)
            // Uses the plain work type launcher, whose result keeps, clears or swaps the detail
            // text; the AI path uses a separate launcher.
            launchWorkTypeSelectorPage(_workTypeSelectorLauncher)
        }
        //选择职位标签
        _viewbinding.selectLabels.setOnSelectListener {
            showLabelSelectDialog()
        }
        //岗位所需证件
        _viewbinding.selectLicenses.setOnSelectListener {
            showLicensesSelector()
        }
        //工作地点
        _viewbinding.selectAddress.setOnSelectListener {
            PostJobMark.postJobClickButton(_viewmodel.action, "选择工作地", 5)
            launchAddressSelectorPage(_addressSelectorLauncher)
        }
        //定位推荐地址
        _viewbinding.suggestionAddress.setOnClickListener {
            // A null suggestion makes the click do nothing. The chosen suggestion is passed with
            // the town flag set to true, then cleared so the chip hides through
            // displaySuggestionAddress.
            val suggestionAddress = _viewmodel.suggestionAddressFlow.value ?: return@setOnClickListener
            setAddress(suggestionAddress, true)
            _viewmodel.setSuggestionAddress(null)
            PostJobMark.postJobClickButton(_viewmodel.action, "当前定位", 6)
        }
        _viewbinding.suggestionAddress.setOnCloseClickListener {
            _viewmodel.setSuggestionAddress(null)
            PostJobMark.postJobClickButton(_viewmodel.action, "当前定位_关闭", 7)
        }
        //AI 帮我写
        _viewbinding.inputDetail.setOnAiGenerateClickListener {
            PostJobMark.postJobClickButton(_viewmodel.action, "AI帮我写", 8)
            generateDetailByAi()
        }
        //清空
        _viewbinding.inputDetail.setOnClearDetailClickListener {
            PostJobMark.postJobClickButton(_viewmodel.action, "清空", 9)
            showDeleteDetailConfirmation()
        }
        //语音输入
        _viewbinding.inputDetail.setOnVoiceInputClickListener {
            PostJobMark.postJobClickButton(_viewmodel.action, "语言输入", 11)
            launchVoiceInput()
        }
        //获取验证码
        _viewbinding.btObtainVerificationCode.setOnClickListener {
            val telephone = _viewbinding.inputTelephone.text?.toString() ?: ""
            // An empty or invalid number only shows a warning; the countdown that follows a
            // request comes back through obtainVerifyCodeCoolDownFlow.
            if (StringTools.checkTelephoneValidity(telephone) == true) {
                _viewmodel.obtainVerificationCode(telephone)
            } else {
                showWarningTips("请输入正确的电话号码")
            }
        }
        //发布
        _viewbinding.btPost.setOnClickListener {
            // The current button label is reported before postJob runs its own checks.
            PostJobMark.postJobClickButton(_viewmodel.action, _viewbinding.btPost.text.toString().trim(), 10)
            postJob()
        }
    }

    /**
     * Launchers are property initializers, so they are registered while the activity is
     * constructed, before it starts, as the activity result API requires. This one decides what
     * happens to the detail text when work types change, depending on whether the old and new
     * selections are enterprise types.
     */
    private val _workTypeSelectorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val options = parseWorkTypeFromActivityResult(it) ?: return@registerForActivityResult
        val isEnterpriseJobOrigin = _viewmodel.isEnterprise(_viewmodel.workTypeFlow.value)
        val isEnterpriseJobAIGenerated = _viewmodel.isEnterprise(options)
        // isEnterprise returns null when a selection cannot be classified; if either side is null
        // the final branch applies.
        if (isEnterpriseJobOrigin != null && isEnterpriseJobAIGenerated != null) {
            if (isEnterpriseJobOrigin && isEnterpriseJobAIGenerated) {//都是工装在职岗位
                //详情被手动修改过则保留，否则清空
                val keepDetail = !TextUtils.equals(_viewmodel.enterpriseJobDetailGenerated, _viewbinding.inputDetail.text)
                        && _viewbinding.inputDetail.text?.isNotEmpty() == true
                // Detail counts as hand-edited when it is non-empty and differs from the stored
                // generated text. Example: generated "A" and field "A" clears the field and passes
                // true as the third argument; field "AB" is kept and passes false.
                if (!keepDetail) {
                    _viewbinding.inputDetail.setText("")
                }
                _viewmodel.setWorkType(options, true, !keepDetail)
            } else if (!isEnterpriseJobOrigin && !isEnterpriseJobAIGenerated) {//都是建筑岗位
                //详情被手动修改过则保留，否则清空
                val keepDetail = !TextUtils.equals(_viewmodel.architectureJobDetailByGenerated, _viewbinding.inputDetail.text)
                        && _viewbinding.inputDetail.text?.isNotEmpty() == true
                if (!keepDetail) {
                    _viewbinding.inputDetail.setText("")
                }
                _viewmodel.setWorkType(options, true, !keepDetail)
            } else { //工装在职和建筑工在变更
                //缓存或恢复填写内容
                val shouldCacheDetail = if (isEnterpriseJobOrigin) {//原始是工装在职岗位
                    // On a switch between enterprise and architecture types, a hand-edited
                    // outgoing detail is cached, with key 1 holding the enterprise draft and key 0
                    // the architecture draft.
                    !TextUtils.equals(_viewmodel.enterpriseJobDetailGenerated, _viewbinding.inputDetail.text?.toString())
                            && _viewbinding.inputDetail.text?.isNotEmpty() == true
                } else {//原始是建筑岗位
                    !TextUtils.equals(_viewmodel.architectureJobDetailByGenerated, _viewbinding.inputDetail.text?.toString())
                            && _viewbinding.inputDetail.text?.isNotEmpty() == true
                }
                if (shouldCacheDetail) {//缓存当前已填写内容，避免后面覆盖
                    if (isEnterpriseJobOrigin) {//原始是工装在职岗位
                        _viewmodel.detailLruCache.put(1, _viewbinding.inputDetail.text?.toString() ?: "")
                    } else {//原始是建筑岗位
                        _viewmodel.detailLruCache.put(0, _viewbinding.inputDetail.text?.toString() ?: "")
                    }
                }
                // The field is then filled from the other key, so moving from enterprise to
                // architecture restores the last architecture draft from key 0; with nothing
                // cached the field is set to null and setWorkType is told the detail is empty.
                val detailDesc: String? = if (isEnterpriseJobOrigin) {//原始是工装在职岗位
                    _viewmodel.detailLruCache[0] as? String //恢复之前填写内容
                } else {//原始是建筑岗位
                    _viewmodel.detailLruCache[1] as? String
                }
                _viewbinding.inputDetail.setText(detailDesc)
                val isDetailEmpty = detailDesc.isNullOrEmpty()
                _viewmodel.setWorkType(options, true, isDetailEmpty)
            }
        } else { // 未选择类型时
            // When either side cannot be classified, the third argument is true only when the
            // detail field is empty.
            _viewmodel.setWorkType(options, true, _viewbinding.inputDetail.text?.isNotEmpty() != true)
        }
    }
    /**
     * After saving the chosen types, a non-empty choice reruns generateDetailByAi, which may in
     * turn open the address picker before showing the AI sheet.
     */
    private val _workTypeSelectorForAiGenerateLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val options = parseWorkTypeFromActivityResult(it) ?: return@registerForActivityResult
        _viewmodel.setWorkType(options, true)
        //保存工种之后，工种不为空则自动触发AI帮我写
        if (options.isNotEmpty()) generateDetailByAi()
    }
    /**
     * When cityCode equals adCode, adCode is replaced by the code of the city found by adName, if
     * NewCityDataRepo finds one; the bean is changed in place before setAddress. The town flag is
     * true only when townCode is not blank.
     */
    private val _addressSelectorLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val address = parseAddressFromActivityResult(it)
        address?.let { bean ->
            if (bean.cityCode == bean.adCode) {//如果城市编码和区县相等，需要查询对应城市信息，为adCode赋值
                bean.adName?.let { adName ->
                    NewCityDataRepo.queryCityDataByName(adName)?.code?.let { code ->
                        bean.adCode = code
                    }
                }
            }
        }
        setAddress(address, !address?.townCode.isNullOrBlank()) //选择地址之后，判断是否有村镇信息
    }
    /**
     * Sets the address straight on the viewmodel with the town flag true, skipping setAddress's
     * keep-or-clear detail logic, then resumes AI generation only for a non-null address.
     */
    private val _addressSelectorForAiLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        val address = parseAddressFromActivityResult(it)
        _viewmodel.setAddress(address, true)
        //保存地址之后，地址不为空则自动触发AI帮我写
        if (address != null) generateDetailByAi()
    }
    private val _onBackPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // A pending post created by an action 3 result takes priority over every other back
            // behaviour.
            if (_createdPendingPostJobId) {
                _viewmodel.sendPendingOrShelveInnerMessage()
                JgjWeakToast.instance().showShortToast(this@PostJobActivity, "信息已存入草稿箱，可在我的招聘岗位列表查看", 1)
                WorkARouteNavigationUtil.navigationMyRecruit(selectEntry = 7)
                finish()
                return
            }
            if (_exitConfirmed) {
                shelveSnapshot()
                finish()
                return
            }

            //当天首次退出弹出退出原因弹窗，之后弹出退出确认弹窗
            val preTimestamp = DataStoreProxy.instance().getValue(
                "key_strong_block_timestamp",
                0L,
                "store_publish_recruitment"
            )
            // The timestamp defaults to 0, so the very first back press counts as not today and
            // shows the leave-reason sheet. Writing the current time before showing it means later
            // back presses on the same day get the exit confirmation instead.
            if (DateUtils.isToady(preTimestamp)) {
                showExitConfirmationDialog()
            } else {
                DataStoreProxy.instance().putValue(
                    "key_strong_block_timestamp",
                    System.currentTimeMillis(),
                    "store_publish_recruitment"
                )
                showLeaveReasonDialog()
            }
            // Set whichever dialog was shown and whatever the user picks in it, so the following
            // back press skips the dialogs.
            _exitConfirmed = true
        }
    }

    /**
     * Modify uses its own selector entry and any other action uses the new post entry. Both get
     * the current type ids and the work time type, where 1 and 2 pass through and any other value
     * becomes null.
     */
    private fun launchWorkTypeSelectorPage(launcher: ActivityResultLauncher<Intent>) {
        when (_viewmodel.action) {
            2 -> WorkTypeSelectorUtils.launchWorkTypeSelectorForPostModifyJob(
                this,
                launcher,
                _viewmodel.workTypeFlow.value.map { it.id },
                when (_viewmodel.workTimeTypeFlow.value) {
                    1 -> 1
                    2 -> 2
                    else -> null
                }
            )

            else -> WorkTypeSelectorUtils.launchWorkTypeSelectorForPostNewJob(
                this,
                launcher,
                _viewmodel.workTypeFlow.value.map { it.id },
                when (_viewmodel.workTimeTypeFlow.value) {
                    1 -> 1
                    2 -> 2
                    else -> null
                }
            )
        }
    }

    private fun launchAddressSelectorPage(launcher: ActivityResultLauncher<Intent>) {
        // The picker is started with the current address as its initial value.
        CommonARouterNavigationUtils.launchAddressSelectPage(
            this,
            launcher,
            _viewmodel.addressFlow.value,
            true,
            true
        )
    }

    private fun launchVoiceInput() {
        KeyboardUtils.hideKeyboard(_viewbinding.root)
        // The keyboard is hidden first. Recognised text is appended to the existing detail rather
        // than replacing it; a null result appends an empty string, and the cursor then moves to
        // the end.
        _voiceInputHelper.showVoiceRecognizerDialog(
            "佛山市顺德区招建筑木工，有人的联系我",
            0,
            0,
            true,
            false
        ) {
            VoiceRecognizerDialogHelper.showVoiceInputEndTips(this)
            _voiceInputHelper.dismissVoiceRecognizerDialog()
            val inputVoiceText = it.originContent ?: ""
            _viewbinding.inputDetail.setText((_viewbinding.inputDetail.text?.toString() ?: "") + inputVoiceText)
            _viewbinding.inputDetail.moveCursorToEnd()
        }
    }

    private fun parseWorkTypeFromActivityResult(activityResult: ActivityResult?): List<WorkTypeBean>? {
        // Returns null when the picker was cancelled, returned no data or had no list under the
        // key; null entries are dropped, so an empty selection comes back as an empty list, not
        // null.
        if (activityResult?.resultCode != Activity.RESULT_OK) return null
        val intent = activityResult.data ?: return null
        val result = intent.getParcelableArrayListExtra<WorkTypeBean>("arg_selected_result_v2") ?: return null
        return result.filterNotNull()
    }

    private fun parseAddressFromActivityResult(activityResult: ActivityResult?): RxBusAddressBean? {
        // A missing extra or a value of another type yields null.
        if (activityResult?.resultCode != Activity.RESULT_OK) return null
        val intent = activityResult.data ?: return null
        return intent.getSerializableExtra("city_data") as? RxBusAddressBean
    }

    private fun showLicensesSelector() {
        // Returns at once when no license options exist. The sheet starts from the selected ids,
        // and on confirm the new ids go to setLicenses, whose flow then updates the row text
        // through displayLicensesIfAvailable.
        val options = _viewmodel.licensesOptionsFlow.value.ifEmpty { null } ?: return
        val selected = _viewmodel.licensesSelectedFlow.value
        LicensesSelectorBottomSheet.Builder(this)
            .setLicensesOptions(options)
            .setInitialSelected(selected.mapNotNull { it.id })
            .setOnConfirmClickListener { env, _ ->
                _viewmodel.setLicenses(env.getSelected().mapNotNull { it.id })
                env.dismiss()
            }
            .build()
            .show()
    }

    private fun displayWorkTimeType(workTimeType: Int) {
        // Any value other than 1 or 2 leaves both buttons unselected.
        when (workTimeType) {
            1 -> {
                _viewbinding.btFullTimeWork.isSelected = true
                _viewbinding.btPartTimeWork.isSelected = false
            }
            2 -> {
                _viewbinding.btFullTimeWork.isSelected = false
                _viewbinding.btPartTimeWork.isSelected = true
            }
            else -> {
                _viewbinding.btFullTimeWork.isSelected = false
                _viewbinding.btPartTimeWork.isSelected = false
            }
        }
        //此处切换清除已生成的详情缓存
        _viewmodel.setArchitectureJobDetailByGenerated(null)
        _viewmodel.setEnterpriseJobDetailGenerated(null)
    }

    private fun displayLicensesIfAvailable(licenses: List<WorkTypeTagValueDto>) {
        // Blank and null names are dropped before joining with "、", so names "木工", "" and null
        // display as just "木工".
        _viewbinding.selectLicenses.setText(licenses.mapNotNull { it.name?.ifBlank { null } }.joinToString("、"))
    }

    private fun displayWorkType(workTypes: List<WorkTypeBean>) {
        _viewbinding.selectWorkType.setText(workTypes.mapNotNull { it.name?.ifBlank { null } }.joinToString("、"))
        // The title field shows only when isEnterprise is true; false and null both hide it.
        _viewbinding.inputTitle.visibility = if (_viewmodel.isEnterprise(workTypes) == true) View.VISIBLE else View.GONE
    }

    private fun displayAddress(address: RxBusAddressBean?) {
        if (address == null) {
            _viewbinding.selectAddress.setText(null)
            return
        }
        // Parts are the city name, or the province when the city is blank, then district and
        // snippet, joined by spaces with blank parts skipped. Example: blank city, province "P",
        // district "D" and blank snippet give "P D".
        _viewbinding.selectAddress.setText(
            listOf(address.cityName?.ifBlank { null } ?: address.province?.ifBlank { null }, address.adName?.ifBlank { null }, address.snippet?.ifBlank { null })
                .filterNotNull().joinToString(" ")
        )
    }

    private fun displaySuggestionAddress(address: RxBusAddressBean?) {
        if (address == null) {
            _viewbinding.suggestionAddress.visibility = View.GONE
            return
        }
        // Same parts as displayAddress but joined with no separator, then wrapped in the prompt
        // with the address in the primary colour.
        val text = listOf(address.cityName?.ifBlank { null } ?: address.province?.ifBlank { null }, address.adName?.ifBlank { null }, address.snippet?.ifBlank { null })
            .filterNotNull().joinToString("")
        _viewbinding.suggestionAddress.setText(SpannedString(SpannableStringBuilder().apply {
            append("点击选择 ")
            append(text.color(ContextCompat.getColor(this@PostJobActivity, R.color.scaffold_primary)))
            append(" 为工作地点")
        }))
        _viewbinding.suggestionAddress.visibility = View.VISIBLE
    }

    private fun displayContactIfFound(workTypes: List<WorkTypeBean>, detail: CharSequence) {
        // Only the first candidate is used; an empty list gives null, which is still written into
        // the telephone field.
        val telephone = detail.getDefaultTelephone(workTypes).firstOrNull()
        _viewbinding.inputTelephone.setText(telephone)
        _viewbinding.llTelephoneInfo.visibility = if (_viewmodel.action != 2 && telephone.isNullOrBlank()) View.GONE else View.VISIBLE
    }

    private fun validateTelephoneAndToggleVerification(willNeedCheck: Boolean) {
        // The title, input row and underline of the code section switch together.
        _viewbinding.tvTitleVerificationCode.visibility = if (willNeedCheck) View.VISIBLE else View.GONE
        _viewbinding.llVerificationCode.visibility = if (willNeedCheck) View.VISIBLE else View.GONE
        _viewbinding.vVerificationCodeUnderline.visibility = if (willNeedCheck) View.VISIBLE else View.GONE
    }

    private fun CharSequence.getDefaultTelephone(workTypes: List<WorkTypeBean>): List<String?> {
        // The receiver is the detail text, searched only in the last case: modify returns the
        // snapshot's phone or nothing, enterprise types return the account phone, and other types
        // return whatever StringTools.findTelephone finds in the text.
        val telephone = when (_viewmodel.action) {
            2 -> initializeSnapshot?.telephone?.let(::listOf) ?: emptyList()
            else -> {
                if (_viewmodel.isEnterprise(workTypes) == true)
                    listOf(UserManager.getUserPhone())
                else
                    StringTools.findTelephone(this)
            }
        }
        return telephone
    }

    private fun generateDetailByAi() {
        // Named work types come first: with none, the type picker opens with the AI launcher and
        // generation resumes from its result.
        val selectedWorkTypes = _viewmodel.workTypeFlow.value.mapNotNull { it.name }.ifEmpty { null }
        if (selectedWorkTypes == null) {
            launchWorkTypeSelectorPage(_workTypeSelectorForAiGenerateLauncher) //需要补充选择工种
            return
        }
        val address = _viewmodel.addressFlow.value?.let {
            // Unlike displayAddress, province is not a fallback here, so an address with only a
            // province gives a blank string and opens the address picker through the AI launcher.
            listOf(it.cityName?.ifBlank { null }, it.adName?.ifBlank { null }, it.snippet?.ifBlank { null })
                .filterNotNull().joinToString("")
        }
        if (address.isNullOrBlank()) {
            launchAddressSelectorPage(_addressSelectorForAiLauncher) //需要补充选择工作地点
            return
        }
        //AI帮我写
        AIRecruitmentDescriptionBottomSheet.newInstance(
            if (_viewmodel.isEnterprise(_viewmodel.workTypeFlow.value) == true) 2 else 1,
            selectedWorkTypes, address
        ).showNow(supportFragmentManager, AIRecruitmentDescriptionBottomSheet::class.simpleName)
    }

    private fun setAddress(address: RxBusAddressBean?, hasTownInfo: Boolean = false) {
        val origin = _viewbinding.inputDetail.text?.toString()
        // The generated text comes from whichever cache matches the current types; for types that
        // are neither, it is null and any non-empty detail is kept.
        val generated = when {
            _viewmodel.isEnterprise(_viewmodel.workTypeFlow.value) == true -> _viewmodel.enterpriseJobDetailGenerated
            _viewmodel.isArchitecture(_viewmodel.workTypeFlow.value) == true -> _viewmodel.architectureJobDetailByGenerated
            else -> null
        }
        //详情被手动修改过则保留
        val keepDetail = !TextUtils.equals(generated, origin) && !origin.isNullOrEmpty()
        val previous = _viewmodel.addressFlow.value
        // Only city and district are compared, so a different spot in the same district is not a
        // change. Example: previous "C" and "D" against a new address with the same two parts but
        // another snippet leaves the detail untouched.
        val isAddressChanged = !TextUtils.equals(
            listOf(previous?.cityName?.ifBlank { null }, previous?.adName?.ifBlank { null })
                .filterNotNull().joinToString(""),
            listOf(address?.cityName?.ifBlank { null }, address?.adName?.ifBlank { null })
                .filterNotNull().joinToString("")
        )
        // The detail is cleared only when it is unedited and the city or district changed, and the
        // same condition goes to the viewmodel.
        if (!keepDetail && isAddressChanged) {
            _viewbinding.inputDetail.setText("")
        }
        _viewmodel.setAddress(address, hasTownInfo, !keepDetail && isAddressChanged)
    }

    /**
     * 清空详情前的确认弹窗
     * */
    private fun showDeleteDetailConfirmation() {
        // The clearing action sits on the negative button and "我再想想" on the positive one; only the
        // negative handler empties the detail, and the show_modal event is sent right after show.
        SimpleActionDialog.Builder(this)
            .setContent("确定要清空描述内容吗？")
            .setNegativeWidthFixed(true)
            .setNegativeButtonText("确认清空")
            .setPositiveButtonText("我再想想")
            .setOnNegativeClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "确认清空") }
                _viewbinding.inputDetail.setText("")
                env.dismiss()
            }
            .setOnPositiveClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "我再想想") }
                env.dismiss()
            }
            .setOnCloseClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "关闭") }
                env.dismiss()
            }
            .build()
            .show()
        MeerkatElder.onEvent("show_modal") { put("modal_name", "清空描述确认") }
    }

    private fun locate() {
        //没有定位权限时不处理
        if (!XPermissionUtils.getInstance().isHaveGpsPermission(this)) return
        val location = CommonLocationInfoUtil.getLocationInfoFromGps()
        if (TextUtils.isEmpty(location.cityName) || TextUtils.isEmpty(location.cityCode) || TextUtils.isEmpty(location.detailAddress)
            || location.longitude !in -180.0..180.0 || location.latitude !in -90.0..90.0) {
            return
        }
        val rxBusAddress = WorkPublishRecruitUtil.commonLocationInfoToRxBusAddress(location)
        // Setting the suggestion shows the chip through the suggestionAddressFlow collector.
        _viewmodel.setSuggestionAddress(rxBusAddress)
    }

    private fun setPostButtonEnable(
        workTypes: List<WorkTypeBean>,
        address: RxBusAddressBean?,
        title: String?,
        detail: String?,
        username: String?,
        telephone: String?,
        verificationCode: String?,
    ) {
        // Each caller passes all seven values, substituting the one that just changed.
        _viewbinding.btPost.isEnabled =
            checkIfFormComplete(workTypes, address, title, detail, username, telephone, verificationCode)
    }

    /**
     * Checks run in order and the first failure disables submission: a classifiable work type, an
     * address, a title for enterprise types, a detail, an enterprise detail that differs from
     * ENTERPRISE_DEFAULT_DETAIL, and a contact name. Telephone rules come last and depend on the
     * default phone derived from the detail.
     */
    private fun checkIfFormComplete(
        workTypes: List<WorkTypeBean>,
        address: RxBusAddressBean?,
        title: String?,
        detail: String?,
        username: String?,
        telephone: String?,
        verificationCode: String?,
    ): Boolean {
        //必须有可识别类型的工种
        val isEnterprise = _viewmodel.isEnterprise(workTypes) ?: return false
        return when {
            //必须有地址
            address == null -> false
            //市场公司必须有标题
            isEnterprise && title.isNullOrBlank() -> false
            //必须有详情
            detail.isNullOrBlank() -> false
            //市场公司的详情不能是推荐文案
            _viewmodel.isEnterprise(workTypes) == true
                    && TextUtils.equals(detail, PostJobViewmodel.ENTERPRISE_DEFAULT_DETAIL) -> false
            //必须有联系人
            username.isNullOrBlank() -> false
            else -> {
                // Example: a new non-enterprise post whose detail holds no number has no default
                // phone, so the form is complete whatever the telephone field says; an enterprise
                // post defaults to the account phone, so a telephone is required and a different
                // number also needs a code.
                val defaultTelephone = detail.getDefaultTelephone(workTypes).firstOrNull()
                when {
                    //没有默认联系电话，不需要电话和验证码
                    defaultTelephone.isNullOrBlank() -> true
                    //必须有联系电话
                    telephone.isNullOrBlank() -> false
                    //联系电话不是本人手机号时需要验证码
                    telephone != UserManager.getUserPhone() && verificationCode.isNullOrBlank() -> false
                    else -> true
                }
            }
        }
    }

    /**
     * Repeats the completeness rules on fresh values; only the title length failure shows a
     * message, the rest return silently. Example: an enterprise title "木工" has length 2, under 4,
     * and is rejected.
     */
    private fun postJob() {
        val workTimeType = _viewmodel.workTimeTypeFlow.value
        val workTypes = _viewmodel.workTypeFlow.value.ifEmpty { null } ?: return
        val address = _viewmodel.addressFlow.value ?: return
        val title = _viewbinding.inputTitle.text?.toString()
        if (_viewmodel.isEnterprise(workTypes) == true && (title?.length ?: 0) < 4) {
            showWarningTips("标题不能小于4个字")
            return
        }
        val detail = _viewbinding.inputDetail.text?.toString()?.ifBlank { null } ?: return

        val selectedTelephone = _viewbinding.inputTelephone.text?.toString()
        //有默认联系电话时，所填电话必须有效
        val defaultTelephone = detail.getDefaultTelephone(workTypes).firstOrNull()
        // With a default phone, the typed number must pass StringTools.checkTelephoneValidity;
        // without one the field is not validated here.
        if (!defaultTelephone.isNullOrBlank() && !StringTools.checkTelephoneValidity(selectedTelephone)) return

        //有默认联系电话且所填电话不是本人手机号时，必须有验证码
        val userPhone = UserManager.getUserPhone()
        val verificationCode = _viewbinding.etVerificationCode.text?.toString()
        if (!defaultTelephone.isNullOrBlank() && selectedTelephone != userPhone && verificationCode.isNullOrBlank()) return

        // Modify and action 4 submit against the incoming snapshot id; other actions use the
        // pending id, which comes from a status 7 snapshot or an earlier action 3 result.
        val postJobId = when (_viewmodel.action) {
            2 -> initializeSnapshot?.id
            4 -> initializeSnapshot?.id
            else -> _viewmodel.pendingPostJobId
        }

        // Licenses travel as one type 14 property placed before the label properties; with no
        // licenses only labels are sent. areaCode falls back from adCode to cityCode to
        // provinceCode, skipping blanks, so adCode "" with cityCode "X" sends "X". A blank
        // telephone field sends the account phone.
        val snapshot = PostJobSnapshot(
            postJobId,
            postType = initializeSnapshot?.postType,
            online = initializeSnapshot?.online,
            status = initializeSnapshot?.status,
            workTimeType = workTimeType,
            workTypeIds = workTypes.map { it.id },
            //已选证件以类型 14 的属性合并到标签属性中提交
            properties = _viewmodel.licensesSelectedFlow.value.ifEmpty { null }?.let { licenses ->
                listOf(PostJobSnapshot.Property(note = null, children = licenses.mapNotNull { it.id }, type = 14L))
                    .plus(_viewmodel.labelsFlow.value)
            } ?: _viewmodel.labelsFlow.value,
            areaCode = address.adCode?.ifBlank { null } ?: address.cityCode?.ifBlank { null } ?: address.provinceCode,
            cityCode = address.cityCode,
            provinceCode = address.provinceCode,
            addressName = address.snippet,
            latitude = address.latitude,
            longitude = address.longitude,
            townCode = address.townCode,
            townName = address.townShip,
            title = title,
            detail = detail,
            verify = _viewmodel.verifyAIGeneratedDetail(detail),
            username = readUsername(),
            telephone = selectedTelephone?.ifBlank { null } ?: UserManager.getUserPhone()
        )

        lifecycleScope.launch {
            // The loading dialog is dismissed in finally, so it also closes when the call throws
            // or the coroutine is cancelled; a null result ends the handler there.
            val dialog = LoadingDialog(this@PostJobActivity)
            dialog.show()
            val result = try {
                _postJobDelegate.postJob(_viewmodel.action ?: 1, true, snapshot, verificationCode)
            } finally {
                dialog.dismiss()
            }
            result ?: return@launch
            logE("===postJob=00=pid===from=" + _viewmodel.from.value.toString() + "==req=" + result.action)
            // Action 1 or 4 opens the label selection page with the result and the from value; 2
            // shows a toast and opens the recruitment list with the first classify of the
            // submitted types, or "" when none; 3 keeps the page open and records the returned id
            // so back treats it as pending.
            when (result.action) {
                1, 4 -> {
                    startActivity(Intent(this@PostJobActivity, PostJobSelectLabelActivity::class.java).apply {
                        putExtra("publish_info", result as Parcelable)
                        putExtra("from", _viewmodel.from.value as Serializable?)
                    })
                    finish()
                }

                2 -> {
                    showWarningTips("修改成功，已提交后台审核中")
                    val classify = _viewmodel.queryWorkTypeClassify(snapshot.workTypeIds ?: emptyList())?.firstOrNull()
                    WorkARouteNavigationUtil.navigationMyRecruit(
                        isPublishSuccess = true,
                        workTypeClassify = classify ?: "",
                        selectEntry = -1
                    )
                    finish()
                }

                3 -> {
                    result.snapshot.id?.let {
                        _viewmodel.setPendingPostJobId(it)
                        _createdPendingPostJobId = true
                    }
                }
            }
        }
    }

    /**
     * 显示温馨提示
     * */
    private fun showWarningTips(text: CharSequence) {
        JgjCommonToast.instance().showShortToast(this, text, -3)
    }

    /**
     * 退出确认弹窗
     * 点击离开时生成[PostJobSnapshot]暂存，并关闭页面。
     * */
    private fun showExitConfirmationDialog() {
        // Only the leave button shelves a snapshot and finishes; continue and close just dismiss,
        // though the caller has already set _exitConfirmed.
        IconableActionDialog.Builder(this)
            .setTitle("温馨提示")
            .setContent("确定要退出吗？发布后最快5分钟就能招到靠谱牛人！")
            .setNegativeButtonText("我要离开")
            .setPositiveButtonText("继续发布")
            .setNegativeWidthFixed(true)
            .setOnNegativeClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "我要离开") }
                env.dismiss()
                //离开
                shelveSnapshot()
                finish()
            }
            .setOnPositiveClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "继续发布") }
                env.dismiss()
            }
            .setOnCloseClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "关闭") }
                env.dismiss()
            }
            .build()
            .show()
        MeerkatElder.onEvent("show_modal") { put("modal_name", "退出确认") }
    }

    /**
     * [PostJobLeaveReasonBottomSheet]
     * 退出原因弹窗
     * 点击离开时生成[PostJobSnapshot]暂存，并关闭页面。
     * */
    private fun showLeaveReasonDialog() {
        // The six reasons carry ids 1 to 6. Leaving shelves and finishes like the exit
        // confirmation, the listener's second argument is not read here, and resume and close only
        // dismiss.
        PostJobLeaveReasonBottomSheet.Builder(this)
            .setReasons(
                listOf(
                    PostJobLeaveReasonBean(1, "不想付费发布"),
                    PostJobLeaveReasonBean(2, "填写操作麻烦"),
                    PostJobLeaveReasonBean(3, "还需要认证"),
                    PostJobLeaveReasonBean(4, "岗位名称找不到"),
                    PostJobLeaveReasonBean(5, "暂不招人"),
                    PostJobLeaveReasonBean(6, "我是求职者")
                )
            )
            .setOnLeaveClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "离开") }
                env.dismiss()
                //离开
                shelveSnapshot()
                finish()
            }
            .setOnResumeClickListener { env, _ ->
                //继续发布
                MeerkatElder.onEvent("click_button") { put("button_name", "继续") }
                env.dismiss()
            }
            .setOnCloseClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "关闭") }
                env.dismiss()
            }
            .build()
            .show()
        MeerkatElder.onEvent("show_modal") { put("modal_name", "退出原因") }
    }

    /**
     * 选择职位标签弹窗
     * */
    private fun showLabelSelectDialog() {
        // The ids are captured before the coroutine so the query uses the types at tap time; a
        // null result still opens the dialog with an empty list.
        val workTypeIds = _viewmodel.workTypeFlow.value.map { it.id }
        lifecycleScope.launch {
            val tags = _labelViewmodel.queryLabels(workTypeIds, _viewmodel.workTimeTypeFlow.value)
            showDialog(tags ?: emptyList())
        }
    }

    /**
     * Converts each selected label property into a PostJobPropertyReq, then for every id marks the
     * last tag item with the same id as checked, changing the tag objects passed in before they
     * are shown.
     */
    fun showDialog(tags: List<WorkLabelsBean>) {
        val list = ArrayList<PostJobPropertyReq>()
        _viewmodel.labelsFlow.value.forEach {
            list.add(PostJobPropertyReq(it.note, it.children, it.type))
        }
        //按已选标签回显选中状态
        list.forEach { req ->
            req.ids?.forEach { id ->
                tags.forEach { tag ->
                    tag.list.findLast { tagItem ->
                        id != null && id.toInt() == tagItem.id
                    }?.apply {
                        setCheck(true)
                        // For a free-text tag the item with id -1 takes the stored note as its
                        // name; for work date or time tags the custom item parses the note. Both
                        // happen only when a note exists.
                        if (tag.is_note == 1) { // 手动输入文案
                            tag.list?.findLast {
                                it.id == -1 && !req.note.isNullOrEmpty()
                            }?.apply {
                                name = req.note
                            }
                        }
                        if (tag.isWorkDateAndWorkTime && !req.note.isNullOrEmpty()) {
                            tag.list.findLast {
                                it.isWorkDateOrWorkTimeCustom
                            }?.noteConvertToWorkDateOrTime(req.note)
                        }
                    }
                }
            }
        }
        // The dialog's work time type comes from the incoming snapshot, defaulting to 1, not from
        // workTimeTypeFlow. On confirm the selection is stored in labelViewModel and
        // getSelectLabel pushes it into the form.
        DialogPerfectWorkLabel.showDialog(this, tags, initializeSnapshot?.workTimeType ?: 1, true) {
            labelViewModel.labelList = it
            labelViewModel.getCurrentPageProperties(ArrayList())
            getSelectLabel()
        }
    }

    /**
     * 离开页面时处理已填写的内容:
     *
     * 1、新建岗位、没有待提交岗位 id 且已填写过内容时，生成[PostJobSnapshot]并暂存；
     * 2、否则发送未完成消息。
     * */
    private fun shelveSnapshot() {
        // A draft is stored only for action 1 with no pending id and at least one of work types,
        // an address or a non-blank detail; a title alone does not count. The stored snapshot
        // keeps work time type, work types, address fields, title and detail, but not licenses,
        // labels, contact or phone. Every other case sends the unfinished message.
        val workTimeType = _viewmodel.workTimeTypeFlow.value
        val workTypes = _viewmodel.workTypeFlow.value
        val address = _viewmodel.addressFlow.value
        val title = _viewbinding.inputTitle.text?.toString()
        val detail = _viewbinding.inputDetail.text?.toString()
        if (_viewmodel.action == 1 //新建岗位
            && _viewmodel.pendingPostJobId == null //没有待提交的岗位 id
            && !(workTypes.isEmpty() && address == null && detail?.isNotBlank() != true) //内容有一项时不为空
        ) {
            val snapshot = PostJobSnapshot(
                workTimeType = workTimeType,
                workTypeIds = workTypes.map { it.id },
                areaCode = address?.adCode,
                cityCode = address?.cityCode,
                provinceCode = address?.provinceCode,
                addressName = address?.snippet,
                latitude = address?.latitude,
                longitude = address?.longitude,
                title = title,
                detail = detail
            )
            _viewmodel.shelveSnapshot(snapshot)
            _viewmodel.sendPendingOrShelveInnerMessage()
        } else {
            _viewmodel.sendUnfinishedInnerMessage()
        }
    }

    /**
     * 如果有暂存的快照，询问是否继续上次的编辑。
     * */
    private fun unshelveSnapshot() {
        // Returns when no draft is stored. "重新发布" only dismisses, leaving the form empty, while
        // "继续编辑" applies the draft with the text listeners already attached.
        val unshelveSnapshot = _viewmodel.unshelveSnapshot() ?: return
        SimpleActionDialog.Builder(this)
            .setContent("检测到您有编辑后未保存的职位，是否继续上次的编辑？")
            .setNegativeButtonText("重新发布")
            .setPositiveButtonText("继续编辑")
            .setOnNegativeClickListener { env, _ ->
                //重新发布
                MeerkatElder.onEvent("click_button") { put("button_name", "重新发布") }
                env.dismiss()
            }
            .setOnPositiveClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "继续编辑") }
                applySnapshot(unshelveSnapshot)
                env.dismiss()
            }
            .setOnCloseClickListener { env, _ ->
                MeerkatElder.onEvent("click_button") { put("button_name", "关闭") }
                env.dismiss()
            }
            .build()
            .show()
        MeerkatElder.onEvent("show_modal") { put("modal_name", "继续编辑确认") }
    }

    /**
     * 将[PostJobSnapshot]中的字段恢复到页面中
     * */
    private fun applySnapshot(snapshot: PostJobSnapshot) {
        //工时：全职{1}/兼职{2}
        _viewmodel.setWorkTimeType(snapshot.workTimeType ?: 1)
        //工种
        _viewmodel.setWorkType(
            snapshot.workTypeIds?.map { WorkTypeBean.createJustId(it) }.orEmpty(),
            false,
            snapshot.detail.isNullOrBlank()
        )
        //工作地点
        val addressBean = if (snapshot.areaCode.isNullOrBlank()) null else RxBusAddressBean(
            "",
            snapshot.provinceCode.orEmpty(),
            "",
            snapshot.cityCode.orEmpty(),
            "",
            snapshot.areaCode,
            snapshot.addressName,
            snapshot.latitude ?: 0.0,
            snapshot.longitude ?: 0.0
        )
        // The address is rebuilt only when areaCode is present, with empty names and 0.0 for a
        // missing coordinate, and like the work types it is told the detail is empty when the
        // snapshot has none. Type 14 properties then become licenses and the rest become labels.
        _viewmodel.setAddress(addressBean, false, snapshot.detail.isNullOrBlank())
        //已选岗位所需证件（类型 14）
        _viewmodel.setLicenses(snapshot.properties?.filter { it.type == 14L }?.flatMap { it.children.orEmpty() }?.filterNotNull().orEmpty())
        //标题
        _viewbinding.inputTitle.setText(snapshot.title)
        //详情
        _viewbinding.inputDetail.setText(snapshot.detail)
        //联系人
        _viewbinding.inputContact.setText(snapshot.username)
        //联系电话
        _viewbinding.inputTelephone.setText(snapshot.telephone)
        // The telephone row is only made visible here, never hidden, so a row shown earlier stays
        // shown.
        if (snapshot.telephone.isNullOrBlank().not() || _viewmodel.action == 2) {
            _viewbinding.llTelephoneInfo.visibility = View.VISIBLE
        }
        //已选职位标签
        _viewmodel.setLabels(snapshot.properties?.filter { it.type != 14L }.orEmpty())
    }

    /**修改岗位时取填写的联系人，否则取用户实名*/
    private fun readUsername(): String? = if (_viewmodel.action == 2) {
        // For modify this reads the contact field, which is only visible then; other actions use
        // the account's real name, so the contact check in checkIfFormComplete follows the
        // account.
        _viewbinding.inputContact.text?.toString()
    } else {
        UserManager.getRealName()
    }

    /**
     * 缩放默认 UI 以适应用户的系统字体变化
     * */
    private fun scaleText(t: View) {
        // Recurses through every ViewGroup and rescales each TextView, which includes subclasses
        // such as buttons and edit fields; other views are skipped.
        when (t) {
            is ViewGroup -> for (it in 0 until t.childCount) {
                scaleText(t.getChildAt(it))
            }

            is TextView -> t.scale()
        }
    }

    private fun TextView.scale() {
        // textSize is in pixels, so dividing by density gives density-independent units. Example:
        // 42 px at density 3 passes 14 to DisplayUtils.getScaledTextSize, whose pixel result is
        // set back.
        val sp = textSize / paint.density
        setTextSize(
            TypedValue.COMPLEX_UNIT_PX,
            DisplayUtils.getScaledTextSize(context, sp)
        )
    }

    /** 将已选标签同步到岗位表单*/
    fun getSelectLabel() {
        // Runs the property conversion again and, on the main thread, maps each result to a
        // PostJobSnapshot.Property of note, ids and typeId for setLabels.
        labelViewModel.getCurrentPageProperties(ArrayList()).observeOn(AndroidSchedulers.mainThread()).subscribe { labels ->
            _viewmodel.setLabels(labels.map { PostJobSnapshot.Property(note = it.note, children = it.ids, type = it.typeId) })
        }
    }

    override fun onGenerateResult(env: AIRecruitmentDescriptionBottomSheet, code: Int, result: String?) {
        // The result is written as is, so an empty result also replaces the detail; only non-blank
        // text is cached in the viewmodel and relabels the AI button.
        _viewbinding.inputDetail.setText(result)
        if (result?.isNotBlank() == true) {
            _viewmodel.cacheAIGeneratedDetail(result) //缓存AI生成的岗位描述
            _viewbinding.inputDetail.setAiGenerateButtonText("重新写描述") //修改AI帮我写按钮文案
        }
    }

    private class PostJobButtonTextHandler(private val activity: PostJobActivity) {
        suspend operator fun invoke(sequence: CharSequence) {
            // A blank label falls back to "提交"; for example "   " becomes "提交" while "发布" is kept.
            activity._viewbinding.btPost.text = sequence.takeIf {
                !it.isBlank()
            } ?: "提交"
        }
    }

    private class PostJobTipsPackHandler(private val activity: PostJobActivity) {
        suspend operator fun invoke(packed: TipsPacked) {
            // Hands the packed tips to the processingTipsPack extension with this activity as
            // receiver.
            activity.processingTipsPack(packed)
        }
    }

    /**
     * 服务关闭提示，引导前往鱼泡直聘
     */
    private class PostJobDaltaToNoticeHandler(private val activity: PostJobActivity) {
        suspend operator fun invoke(code: Int) {
            // Only code 810006 produces a dialog, and it has a single positive button; any other
            // code does nothing.
            when (code) {
                810006 -> {
                    SimpleActionDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setContent("因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。")
                        .setPositiveButtonText("跳转鱼泡直聘")
                        .setOnPositiveClickListener { dialog, _ ->
                            BlockUtils.launchDaltaToWithFallback(activity)
                            // The dialog is dismissed only after launchDaltaToWithFallback returns.
                            dialog.dismiss()
                        }
                        .build()
                        .show()
                }
            }
        }
    }

    /**
     * 服务关闭提示，引导前往鱼泡直聘（带拒绝按钮）
     */
    private class PostJobDaltaToNoticeWithCancelHandler(private val activity: PostJobActivity) {
        suspend operator fun invoke(code: Int) {
            when (code) {
                // This is the same 810006 dialog as PostJobDaltaToNoticeHandler, plus a 拒绝 button. Any
                // other code does nothing.
                810006 -> {
                    // The negative button added here only dismisses and does not call BlockUtils.
                    SimpleActionDialog.Builder(activity)
                        .setTitle("温馨提示")
                        .setContent("因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。")
                        .setPositiveButtonText("跳转鱼泡直聘")
                        .setOnPositiveClickListener { dialog, _ ->
                            BlockUtils.launchDaltaToWithFallback(activity)
                            // The dialog is dismissed only after launchDaltaToWithFallback returns, so
                            // it stays up while that call runs.
                            dialog.dismiss()
                        }
                        .setNegativeButtonText("拒绝")
                        .setOnNegativeClickListener { dialog, _ ->
                            //点击拒绝，关闭对话框
                            dialog.dismiss()
                        }
                        .build()
                        .show()
                }
            }
        }
    }
}
