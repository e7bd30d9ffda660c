/*
 * Hosts a work-type picker that shows either a tree selector fragment or a search fragment in one
 * container, picked by whether the search box holds text, and hands the chosen items back to the
 * caller. Intent extras set the button text, search hint, initial selection, struct provider and
 * selection process, and these reach the view model before the first page is added. The view
 * model's selected list enables the confirm button and feeds the result Intent. Confirm returns
 * the result, runs a parcelled ExtraTask, or first asks for suggestions, whose reply either
 * returns at once or opens a bottom sheet. Back first closes the search page, then may show a
 * dialog when the selection has changed.
 */
package com.torlanex.workimpl.ui.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.bean.WorkTypeBean
import com.torlanex.workimpl.bean.bean.WorkTypeSubgraph
import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.vo.WorkTypeSearchVo
import com.torlanex.workimpl.bean.vo.WorkTypeSelectorVo
import com.torlanex.workimpl.ui.fragment.WorkTypeSearchFragment
import com.torlanex.workimpl.ui.fragment.WorkTypeSelectorFragment
import com.torlanex.workimpl.ui.popup.ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet
import com.torlanex.workimpl.util.WorkStoreTools
import com.torlanex.workimpl.viewmodel.WorkTypeSelectorViewModel
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.common.voice.VoiceRecognizerUtil
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.IconableActionDialog
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.workimpl.databinding.WorkActivityWorkTypeSelectorBinding

class WorkTypeSelectorActivity : BasicActivity<WorkTypeSelectorViewModel>() {
    companion object {
        /**
         * Fragments are found again by these tags; changePage hides every fragment whose tag
         * differs from the requested one.
         */
        private const val TAG_SELECTOR_PAGE = "selector_page"
        private const val TAG_SEARCH_PAGE = "search_page"

        /**
         * 是否开启增强搜索
         */
        const val ARG_ENHANCED_SEARCH = "enhanced_search"

        /**
         * 结果对象
         */
        @Deprecated(
            "这个是兼容老业务的字段, 新业务使用.ARG_SELECTED_RESULT_V2; 注意返回内容将发生更改",
            ReplaceWith("ARG_SELECTED_RESULT_V2")
        )
        /**
         * createContainsAllLevel3DisplaySubgraphResult writes both result keys into the same
         * Intent, so old and new callers see the same selection in different shapes.
         */
        const val ARG_SELECTED_RESULT = "selected_result"

        /**
         * 只有在每次 onActivityResult code = Activity.RESULT_OK 的时候获取
         */
        const val ARG_SELECTED_RESULT_V2 = "arg_selected_result_v2"

        /**
         * 页面底部提示文案
         */
        const val ARG_BOTTOM_TIPS = "bottom_tips"

        /**
         * 定义在Fragment页面的配置对象
         */
        const val ARG_STRUCT_PROVIDER = "arg_struct_provider"

        /**
         * 控制怎么选择工作
         */
        const val ARG_SELECTION_PROCESS = "selection_process"

        /**
         * 当已经选择的工作结束后执行的任务
         */
        const val ARG_EXTRA_TASK = "extra_task"

        /**
         * 初始化时, 需要展示的一级菜单ID
         */
        const val ARG_INITIALIZE_FOCUS_ID = "initialize_focus_id"

        /**
         * 初始化已经选择的工作ID
         */
        const val ARG_SELECTED_INIT = "selected_init"

        /**
         * 命名替换
         */
        const val ARG_RENAME = "rename"

        /**
         * 确认按钮所提示的文案
         */
        const val ARG_ACTION_BUTTON_TEXT = "action_button_text"

        /**
         * 结果缓存
         */
        const val ARG_RESULT_CACHE = "result_cache"

        /**
         * 是否返回空已选择结果
         */
        const val ARG_SELECTED_CAN_BE_EMPTY = "selected_can_be_empty"

        /**
         * 空已选择的提示文案
         */
        const val ARG_RESULT_EMPTY_TIPS = "result_empty_tips"

        /**
         * 选工种Tips
         */
        const val ARG_SELECTED_WORK_TYPE_TIPS = "selected_work_type_tips"

        /**
         * 【预选】期望的工种名称，匹配后自动筛选
         */
        const val ARG_EXPECTED_WORK_TYPE_TITLE = "expected_work_type_title"

        /**
         * 是否开启简历竞争力工作类型建议选择
         */
        const val ARG_RESUME_COMPETITIVE_WORK_TYPE_SUGGESTIONS = "resume_competitive_work_type_suggestions"

        /**
         * 搜索空结果提示
         */
        const val ARG_SEARCH_EMPTY_TIPS = "search_empty_tips"

        /**
         * 工作搜索界面的提示文案
         */
        const val ARG_SEARCH_HINT = "arg_search_hint"
    }

    /**
     * Lazy, so the first access in onCreate's setContentView inflates it, and readExtra and later
     * code share that one instance.
     */
    val mViewBinding by lazy { WorkActivityWorkTypeSelectorBinding.inflate(layoutInflater) }

    /**
     * Created on the first voice popup and reused after that; onDestroy removes it from the
     * lifecycle observers and drops the reference.
     */
    private var mVoiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null

    /**
     * Read from the intent on each access; a null value hides the tip view in initializeUi.
     */
    private val bottomTips: String?
        get() = intent?.getStringExtra(ARG_BOTTOM_TIPS)

    /**
     * Order matters: readExtra puts the struct provider and initial selection on the view model,
     * and the observers are registered, before changePage adds the selector fragment.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(mViewBinding.root)
        readExtra(intent)
        initializeUi()
        subscribeBusinessData()
        setViewListener()
        // changePage commits with commitNow, so the selector fragment is already attached when
        // onCreate returns.
        changePage(TAG_SELECTOR_PAGE)
    }

    /**
     * The view model is scoped to this activity; enhancedSearch defaults to false when the extra
     * is missing.
     */
    override fun createViewModel(): WorkTypeSelectorViewModel {
        return ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(application),
        )[WorkTypeSelectorViewModel::class.java].apply {
            enhancedSearch = intent.getBooleanExtra(ARG_ENHANCED_SEARCH, false)
        }
    }

    override fun onBackPressed() {
        val searchFragment = supportFragmentManager.findFragmentByTag(TAG_SEARCH_PAGE)
        // A visible search page takes the back press: the keyboard is hidden and the text and
        // focus are cleared, and the activity stays open.
        if (searchFragment != null && searchFragment.isVisible) {
            KeyboardUtils.hideKeyboard(mViewBinding.searchComponent.editText)
            mViewBinding.searchComponent.clearEditText()
            mViewBinding.searchComponent.editText?.clearFocus()
            return
        }
        // With the result cache flag, the current selection is always set as RESULT_OK and back
        // continues without any dialog.
        if (intent.getBooleanExtra(ARG_RESULT_CACHE, false)) setWorkTypeResult()
        else {
            // When the selection differs from the initial one, one of three dialogs decides what
            // happens and this press does not finish: empty and allowed, empty and not allowed, or
            // a save prompt.
            if (mViewModel?.checkIfSelectedChanged() == true) {
                val selected = mViewModel?.selectedBeanLive?.value ?: emptyList()
                if (selected.isEmpty()) {
                    if (selectCanBeEmpty()) showResultEmptySelectedDialog()
                    else showWorkTypeEmptyDialog()
                } else {
                    showWorkTypeChangeDialog()
                }
                return
            }
        }
        // Tracking is sent only on paths that go on to the default back handling.
        markEventClickButton(
            pagePath = "/find/work-type/select",
            buttonName = "返回",
            moduleName = "main",
            position = 1,
            forwardPage = MarkCompatUtil.getForwardPage(),
        )
        // On the unchanged-selection path no result is set here, so the caller gets whatever
        // result was set before, or the default canceled one.
        super.onBackPressed()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVoiceRecognizerDialogHelper?.let {
            lifecycle.removeObserver(it)
            mVoiceRecognizerDialogHelper = null
        }
    }

    /**
     * Reached with an item from the search results; the search box is reset the same way as on
     * back, then the item goes to the selector fragment found by tag. If that fragment is missing,
     * the item is dropped.
     */
    fun selectBySearch(item: WorkTypeSearchVo) {
        KeyboardUtils.hideKeyboard(mViewBinding.searchComponent.editText)
        mViewBinding.searchComponent.clearEditText()
        mViewBinding.searchComponent.editText?.clearFocus()
        val selector = supportFragmentManager.findFragmentByTag(TAG_SELECTOR_PAGE) as? WorkTypeSelectorFragment
        selector?.selectBySearch(item)
    }

    fun resultWorkType() {
        // With an ExtraTask, the task gets the selected beans and this method neither sets a
        // result nor finishes; without one, the result is set and the activity finishes.
        val action = (intent.getParcelableExtra<ExtraTask>(ARG_EXTRA_TASK))
        if (action != null) {
            val selected = mViewModel.selectedBeanLive.value ?: emptyList()
            action.execute(this, selected)
        } else {
            setWorkTypeResult()
            finish()
        }
    }

    private fun setWorkTypeResult() {
        // Always reports RESULT_OK, even when the selection is empty.
        setResult(RESULT_OK, createContainsAllLevel3DisplaySubgraphResult())
    }

    private fun readExtra(extra: Intent) {
        // Defaults to "确定" when the caller gives no button text.
        mViewBinding.btConfirm.text = extra.getStringExtra(ARG_ACTION_BUTTON_TEXT) ?: "确定"
        mViewModel?.structProvider = extra.getParcelableExtra<StructProvider>(ARG_STRUCT_PROVIDER)
        // Duplicate ids are removed first, so [5, 5, 9] becomes [5, 9]. The same list seeds the
        // selection and the history used by the change check on back.
        extra.getLongArrayExtra(ARG_SELECTED_INIT)?.asList()?.distinct()?.let {
            mViewModel?.initializeSelectedIds(it)
            /*
                        这些数据将用在 WorkTypeSelectorViewModel.checkIfSelectedChanged
                     */
            mViewModel?.historySelected = it
        }
        // Defaults to "搜索您想要的工作" when no hint is given.
        mViewBinding.searchComponent.editText?.hint = extra.getStringExtra(ARG_SEARCH_HINT)
            ?: "搜索您想要的工作"
    }

    private fun initializeUi() {
        // The status bar takes the theme's light color with dark icons.
        ImmersionBar.with(this).statusBarColorInt(
            ThemeUtils.getThemeColor(
                this,
                com.jz.scaffold.R.attr.scaffold_theme_light_1_color
            )
        )
            .statusBarDarkFont(true)
            .init()
        mViewBinding.tvBottomTips.text = bottomTips
        // Only null hides the tip; an empty string still leaves the view visible.
        mViewBinding.tvBottomTips.visibility = if (bottomTips == null) View.GONE else View.VISIBLE
        VoiceRecognizerUtil.performVoiceInputView(this, mViewBinding.viewVoiceInput)
    }

    private fun subscribeBusinessData() {
        // Confirm is enabled only while at least one item is selected; back can still return an
        // empty result through the dialogs.
        mViewModel.selectedBeanLive.observe(this) {
            mViewBinding.btConfirm.isEnabled = !it.isNullOrEmpty()
        }
        // A null value is ignored. An empty suggestion list returns the result directly, and a
        // non-empty one opens the bottom sheet.
        mViewModel.resumeCompetitiveWorkTypeSuggestionsLive.observe(this) {
            if (it == null) return@observe

            if (it.isEmpty()) {
                resultWorkType()
            } else {
                showResumeCompetitiveWorkTypeSelectSuggestionsDialog(it)
            }

        }
    }

    private fun setViewListener() {
        mViewBinding.ibNavigationBack.setOnClickListener { onBackPressed() }
        // Every edit, including setText from the voice popup, reaches search through
        // afterTextChanged.
        mViewBinding.searchComponent.editText?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun afterTextChanged(s: Editable?) {
                search(s?.toString())
            }
        })
        // 拦截回车键
        mViewBinding.searchComponent.editText?.setOnKeyListener { _, keyCode, _ ->
            keyCode == KeyEvent.KEYCODE_ENTER
        }
        mViewBinding.btConfirm.setOnClickListener {
            // With the suggestions flag, confirm only starts the query; returning happens later in
            // the suggestions observer. Without it, the result is returned and tracking still
            // reads the ids from the view model after resultWorkType.
            if (intent.getBooleanExtra(ARG_RESUME_COMPETITIVE_WORK_TYPE_SUGGESTIONS, false)) {
                mViewModel?.queryResumeCompetitiveWorkTypeSuggestions()
            } else {
                resultWorkType()
                val forwardPage = MarkCompatUtil.getForwardPage()
                val selectedIds = mViewModel?.selectedBeanLive?.value?.map { it.id }?.toMutableList()
                markEventClickButton(
                    pagePath = "/find/work-type/select",
                    buttonName = "确定",
                    moduleName = "main",
                    position = 7,
                    forwardPage = forwardPage,
                    workTypeIds = selectedIds ?: emptyList(),
                )
            }
        }
        // Returns false so the touch still reaches the views below the mask after the keyboard is
        // hidden.
        mViewBinding.vMask.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                KeyboardUtils.hideKeyboard(mViewBinding.searchComponent.editText)
                mViewBinding.searchComponent.editText?.clearFocus()
            }
            false
        }
        // Records a tap on the search box and returns false, so focus and the keyboard behave as
        // usual.
        mViewBinding.searchComponent.editText?.setOnTouchListener { _, event ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                markEventClickButton(
                    pagePath = "/find/work-type/select",
                    buttonName = "搜索框",
                    moduleName = "main",
                    position = 6,
                    forwardPage = MarkCompatUtil.getForwardPage(),
                )
            }
            false
        }
        // Both voice entry points hide the keyboard from the clicked view before opening the same
        // popup.
        mViewBinding.searchComponent.setOnVoiceInputClickListener {
            KeyboardUtils.hideKeyboard(it)
            showVoicePopup()
        }
        mViewBinding.viewVoiceInput.setOnClickListener {
            KeyboardUtils.hideKeyboard(it)
            showVoicePopup()
        }
    }

    private fun search(keyword: String?) {
        // A null or empty keyword shows the selector page and any other keyword shows the search
        // page. The page is switched only when its fragment is missing or hidden, and the view
        // model gets the keyword either way.
        if (keyword.isNullOrEmpty()) {
            /*
                        查找当前展示页面
                     */
            val fragment = supportFragmentManager.findFragmentByTag(TAG_SELECTOR_PAGE)
            if (fragment == null || fragment.isHidden) changePage(TAG_SELECTOR_PAGE)
        } else {
            val fragment = supportFragmentManager.findFragmentByTag(TAG_SEARCH_PAGE)
            if (fragment == null || fragment.isHidden) changePage(TAG_SEARCH_PAGE)
        }
        mViewModel?.search(keyword)
    }

    private fun changePage(tag: String) {
        // Unknown tags are ignored and nothing is committed.
        if (listOf(TAG_SELECTOR_PAGE, TAG_SEARCH_PAGE).contains(tag)) {
            val fragmentManager = supportFragmentManager
            val fragments = fragmentManager.fragments
            val transaction = fragmentManager.beginTransaction()
            var target: Fragment? = null
            // Each existing fragment is hidden or shown in one transaction, and target remembers
            // the one that matches the tag.
            fragments.forEach {
                if (it.tag != tag) {
                    transaction.hide(it)
                } else {
                    transaction.show(it)
                    target = it
                }
            }
            // The page is built only the first time its tag is requested, and later calls just
            // show the existing instance.
            if (target == null) {
                // The selector fragment gets its own copies of the relevant intent extras as
                // arguments.
                val fragment = if (tag == TAG_SELECTOR_PAGE) {
                    WorkTypeSelectorFragment().apply {
                        /*
                        传递数据到WorkTypeSelectorFragment
                    */
                        arguments = Bundle().also {
                            it.putParcelable(
                                ARG_SELECTION_PROCESS,
                                (this@WorkTypeSelectorActivity.intent.getParcelableExtra<Parcelable>(
                                    ARG_SELECTION_PROCESS
                                ))
                            )
                            it.putString(
                                ARG_ACTION_BUTTON_TEXT,
                                this@WorkTypeSelectorActivity.intent.getStringExtra(ARG_ACTION_BUTTON_TEXT)
                            )
                            it.putString(
                                ARG_SELECTED_WORK_TYPE_TIPS,
                                this@WorkTypeSelectorActivity.intent.getStringExtra(ARG_SELECTED_WORK_TYPE_TIPS)
                            )
                            it.putString(
                                ARG_EXPECTED_WORK_TYPE_TITLE,
                                this@WorkTypeSelectorActivity.intent.getStringExtra(ARG_EXPECTED_WORK_TYPE_TITLE)
                            )
                            // The focus id is copied only when the caller set it, so a missing
                            // extra is not turned into 0.
                            if (this@WorkTypeSelectorActivity.intent.hasExtra(ARG_INITIALIZE_FOCUS_ID)) {
                                it.putLong(
                                    ARG_INITIALIZE_FOCUS_ID,
                                    this@WorkTypeSelectorActivity.intent.getLongExtra(
                                        ARG_INITIALIZE_FOCUS_ID,
                                        0L,
                                    )
                                )
                            }
                            it.putLongArray(
                                ARG_SELECTED_INIT,
                                this@WorkTypeSelectorActivity.intent.getLongArrayExtra(ARG_SELECTED_INIT)
                            )
                        }
                    }
                } else if (tag == TAG_SEARCH_PAGE) {
                    WorkTypeSearchFragment()
                } else {
                    Fragment()
                }
                // The new fragment goes into flContainer under its tag, so findFragmentByTag finds
                // it later.
                transaction.add(mViewBinding.flContainer.id, fragment, tag)
            }
            // commitNow applies the transaction at once, so lookups by tag right after this call
            // see the new state.
            transaction.commitNow()
        }
    }

    /**
     * 根据已经选择的三级菜单，返回一份具有所有被涉及菜单的子图
     */
    private fun createContainsAllLevel3DisplaySubgraphResult(): Intent {
        // 可以查看的项目
        val selectable = mViewModel?.selectableAreaLive?.value?.values?.toSet() ?: emptySet()
        // 已经被选择的项目
        val selected = mViewModel?.selectedBeanLive?.value ?: emptyList()

        // Example: item 30 at level 3 under 20, and item 21 at level 2 under 10. The level-3
        // parents give {20}, and the entry with id 20 is looked up in the selectable set.
        val selectedLevel3 = selected.filter { it.level == 3 }

        val selectedLevel3Parents = selectedLevel3.mapNotNull { it.pid }.toSet()

        // Parents missing from the selectable set are dropped from the result.
        val selectedLevel3Displays = selectable.filter { selectedLevel3Parents.contains(it.id) }

        // The pid set takes in the selected level-2 items and the level-2 parents of selected
        // items. So only the level-1 parents of involved level-2 items end up in the result.
        val selectedDisplays = ((selected.filter { it.level == 2 }) + selectedLevel3Displays).mapNotNull { it.pid }.toSet()

        // In the example, the pids of 21 and 20 give {10}, so the level-1 entry 10 is added; the
        // result holds 30, 21, 20 and 10.
        val selectedParentDisplays = selectable.filter { selectedDisplays.contains(it.id) }

        // distinctBy keeps one copy per id when a selected item is also picked up as a parent.
        val displaysOfSelected = (selected + selectedLevel3Displays + selectedParentDisplays).distinctBy { it.id }.toSet()
        return Intent().apply {
            // The old key carries the selected ids in selection order plus the DTOs of every
            // involved item; the new key carries the selected beans themselves.
            putExtra(ARG_SELECTED_RESULT, WorkTypeSubgraph(selected.map { it.id }, displaysOfSelected.map { WorkTypeDto.create(it) }.toSet()) as Parcelable)
            putExtra(ARG_SELECTED_RESULT_V2, ArrayList(selected))
        }
    }


    /**
     * 显示语音弹出框
     */
    private fun showVoicePopup() {
        // One helper is made per activity and reused for later popups.
        if (mVoiceRecognizerDialogHelper == null) {
            mVoiceRecognizerDialogHelper = VoiceRecognizerDialogHelper(this)
        }
        val title = mViewModel.randomSelectedWorkTypeName
        // An empty recognition result keeps the dialog open in its failed state. Otherwise the
        // dialog closes and one recognized name is put into the search box with the cursor at its
        // end, and this edit starts a search.
        mVoiceRecognizerDialogHelper?.showVoiceRecognizerDialog(title, true, true) { result ->
            if (result.workTypeList.isNullOrEmpty()) {
                mVoiceRecognizerDialogHelper?.showRecognitionFailedUIStatus()
            } else {
                // 关闭弹窗
                mVoiceRecognizerDialogHelper?.dismissVoiceRecognizerDialog()
                val workTypeData = VoiceRecognizerDialogHelper.getRecognitionResultRandomWorkTypeData(result.workTypeList)
                mViewBinding.searchComponent.editText?.apply {
                    // A null name leaves the box empty, so search goes back to the selector page.
                    val query = workTypeData?.name ?: ""
                    setText(query)
                    setSelection(query.length)
                }
            }
        }

    }

    /**
     * 显示变化框
     */
    private fun showWorkTypeChangeDialog() {
        // "直接返回" finishes without setting a result here, and "保存并返回" sets the current selection as
        // RESULT_OK before finishing.
        SimpleActionDialog.Builder(this)
            .setTitle("温馨提示")
            .setContent("您选择的${name()}还没有保存，确定返回吗？")
            .setNegativeButtonText("直接返回")
            .setPositiveButtonText("保存并返回")
            .setOnNegativeClickListener { env, _ ->
                env.dismiss()
                finish()
            }
            .setOnPositiveClickListener { env, _ ->
                env.dismiss()
                setWorkTypeResult()
                finish()
            }.build().show()
    }

    /**
     * 显示空结果框
     */
    private fun showWorkTypeEmptyDialog() {
        // Only dismisses, so the user stays on the page to pick at least one item.
        SimpleActionDialog.Builder(this)
            .setTitle("温馨提示")
            .setContent("至少要选择一个${name()}哦~")
            .setPositiveButtonText("好的")
            .setOnPositiveClickListener { env, _ ->
                env.dismiss()
            }.build().show()
    }

    /**
     * 特殊标记下的空结果框
     */
    private fun showResultEmptySelectedDialog() {
        // Without tip text, the empty selection is returned at once. With it, "确定清除" returns the
        // empty selection and the other button just dismisses.
        resultEmptyTips()?.let {
            IconableActionDialog.Builder(this)
                .setTitle("温馨提示")
                .setContent(it)
                .setNegativeWidthFixed(true)
                .setNegativeButtonText("确定清除")
                .setOnNegativeClickListener { env, _ ->
                    env.dismiss()
                    resultWorkType()
                }
                .setPositiveButtonText("继续选兼职")
                .setOnPositiveClickListener { env, _ ->
                    env.dismiss()
                }
                .build()
                .show()
        } ?: resultWorkType()
    }

    /**
     * 显示简历竞争力工作类型建议弹窗
     * @param list 建议的工作类型
     */
    private fun showResumeCompetitiveWorkTypeSelectSuggestionsDialog(list: List<ResumeCompetitiveWorkTypeSuggestionDto>) {
        // Called each time the sheet is about to show, before the show_modal event.
        WorkStoreTools.writeResumeCompetitiveWorkTypeRecommended()
        ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet.Builder(this)
            .setTitle("看看下面的工作")
            .setSuggestions(list)
            .setOnSuggestionClickListener { helper, _ ->
                val selected = mViewModel?.selectedBeanLive?.value?.map { it.id } ?: emptyList()
                // A missing clicked suggestion, workTypeId, selection process or selector fragment
                // only dismisses the sheet and leaves the selection unchanged.
                val suggestion = helper.getClickedSuggestion() ?: return@setOnSuggestionClickListener helper.dismissForce()
                val id = suggestion.workTypeId ?: return@setOnSuggestionClickListener helper.dismissForce()
                val selectionProcessor = intent.getParcelableExtra<SelectionProcessor>(ARG_SELECTION_PROCESS)
                    ?: return@setOnSuggestionClickListener helper.dismissForce()

                // 重置选择的工作类型
                val selector = supportFragmentManager.fragments.firstOrNull {
                    it.tag == TAG_SELECTOR_PAGE
                } as? WorkTypeSelectorFragment
                val selectorIo = selector?.selectorIo ?: return@setOnSuggestionClickListener helper.dismissForce()
                // Example with limit 3: [1, 2, 3] plus 9 becomes [1, 2, 9], and [1, 2] plus 9
                // becomes [1, 2, 9]. A limit of 0 or less means no cap, so the id is appended.
                val limit = selectionProcessor.calculateLimit(selectorIo)
                if (limit > 0) {
                    if (selected.size >= limit) {
                        // 替换最后一个
                        mViewModel?.reselect(selected.dropLast(1) + id)
                    } else {
                        mViewModel?.reselect(selected + id)
                    }
                } else {
                    mViewModel?.reselect(selected + id)
                }

                // 查看选择结果
                resultWorkType()
                helper.dismissForce()
            }
            .setOnClosedListener {
                resultWorkType()
                MeerkatElder.onEvent("click_button") { }
            }
            .build()
            .show()
        MeerkatElder.onEvent("show_modal") { }
    }

    /**
     * Name shown in the dialog texts; it falls back to "工作" when no rename is given.
     */
    private fun name(): String = intent?.getStringExtra(ARG_RENAME) ?: "工作"

    /**
     * 是否允许返回空的选择结果
     */
    private fun selectCanBeEmpty(): Boolean = intent?.getBooleanExtra(ARG_SELECTED_CAN_BE_EMPTY, false) ?: false

    /**
     * 特殊标记下的空结果提示文案
     */
    private fun resultEmptyTips(): String? = intent?.getStringExtra(ARG_RESULT_EMPTY_TIPS)

    /**
     * 结果执行任务
     */
    interface ExtraTask : Parcelable {
        // Parcelable so it can travel in the launching Intent; on this path the task, not the
        // activity, decides whether to finish.
        fun execute(activity: Activity, workTypes: List<WorkTypeBean>)
    }

    /**
     * 定制Selector在WorkTypeSelectorActivity的配置需要
     *
     * @define structProvider
     *      返回目标页面中三个选择列表的数据
     */
    interface StructProvider : Parcelable {
        @Retention(AnnotationRetention.RUNTIME)
        annotation class EmploymentFlag

        companion object {
            /**
             * Bit flags: full time 0x01 or part time 0x02 gives 0x03, which equals EMPLOYMENT_ALL.
             */
            const val EMPLOYMENT_FULL_TIME = 0x01
            const val EMPLOYMENT_PART_TIME = 0x02
            const val EMPLOYMENT_ALL = 0x03
        }

        /**
         * readExtra hands the parcelled provider to the view model as structProvider, and this
         * call builds the rows the selector shows from the work types and the pairs passed in.
         */
        fun buildWorkTypeStruct(
            workTypes: Collection<WorkTypeBean>,
            reference: Collection<Pair<Long, Long>>,
        ): List<WorkTypeSelectorVo>
    }


    /**
     * 不同类型的选择限制, 以及不同类型选择处理的差异
     */
    interface SelectionProcessor : Parcelable {
        /**
         * 计算可选择的数量上限
         *
         * @return 小于等于0时表示无限制
         */
        fun calculateLimit(io: SelectorIO): Int

        /**
         * 执行三级菜单项的选择
         */
        fun select(
            io: SelectorIO,
            grandparent: WorkTypeSelectorVo?,
            parent: WorkTypeSelectorVo?,
            item: WorkTypeSelectorVo?,
        ): Boolean

        /**
         * 点击一级菜单
         */
        fun onLevel1ItemClick(io: SelectorIO, item: WorkTypeSelectorVo?)

        /**
         * 点击二级菜单
         */
        fun onLevel2ItemClick(
            io: SelectorIO,
            parent: WorkTypeSelectorVo?,
            item: WorkTypeSelectorVo?,
        )

        /**
         * 点击三级菜单
         */
        fun onLevel3ItemClick(
            io: SelectorIO,
            grandparent: WorkTypeSelectorVo?,
            parent: WorkTypeSelectorVo?,
            item: WorkTypeSelectorVo?,
        )
    }

    /**
     * The selector fragment exposes an implementation as selectorIo, and every SelectionProcessor
     * call receives it. The suggestion sheet uses it here only to compute the limit.
     */
    interface SelectorIO {

        /**
         * Context given to SelectionProcessor implementations together with the selection calls.
         */
        val context: Context

        /**
         * 显示警告提示
         */
        fun showSnakeBarWarring(text: CharSequence?)

        /**
         * 重置选择
         */
        fun reselect(ids: Collection<Long>)

        /**
         * 选择单独的 / 如果已选中则会无效
         */
        fun select(id: Long?): Boolean?

        /**
         * 取消单独选中 / 如果未选中则会无效
         */
        fun deselect(id: Long?): Boolean?

        /**
         * 重定向到指定的工作类型
         */
        fun redirect(id: Long?): Boolean?

        /**
         * 强制激活某个一级选项
         *
         * @param id
         * 要激活的一级ID
         *
         * */
        fun activeLevel1(id: Long?): Boolean

        /**
         * 获取当前已选择的数据
         */
        fun currentSelected(): List<Long>

        /**
         * 返回选择结果
         */
        fun result()

        /**
         * 检查是否是施工工种
         */
        fun checkIfConstructionWork(id: Long): Boolean
    }
}
