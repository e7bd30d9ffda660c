/*
 * Collects a worker's expected work cities and work types, then publishes a job-seeking card
 * through FindWorkCardViewModel. City codes start from the GPS city and can be replaced through
 * CitySelectorDialog. Work types come from three sources: the hot list, debounced keyword search,
 * or an external work-type dialog service. The hot-list and search paths are capped at three;
 * every path adds through addWorkTypeTagView into selectedWorkTypes and the added-type adapter.
 * The finish button checks that both lists are non-empty, then joins them into comma strings for
 * the view model; a successful result posts a data-bus event, notifies a result service and saves
 * the types. Back navigation always passes through a retain dialog, which finishes with BACK_CODE
 * when the user abandons.
 */
package com.torlanex.workimpl.ui.findworkcard

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable

import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.worki.aroute.WorkARouteNavigationUtil

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.findworkcard.adapter.AddedWorkTypeAdapter
import com.torlanex.workimpl.ui.findworkcard.adapter.HotWorkTypeAdapter
import com.torlanex.workimpl.ui.findworkcard.adapter.SearchResultWorkTypeAdapter
import com.jz.basic.tools.StringUtils
import com.jz.basic.tools.interfimpl.JgjTextWatcher
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.bean.worktype.UserInfoWorkType
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.ICitySelectorConfig
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.IWebViewService
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.gone
import com.jz.scaffold.getThemeColor
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.visible
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityFindWorkCardBinding

/**
 * @desc   : 完善发布名片
 */
@Route(path = WorkARouteNavigationUtil.PATH_PUBLISH_WORKER_CARD_A)
class FindWorkCardActivity : BasicActivity<FindWorkCardViewModel>() {

    /**
     * Assigned in onCreate before initView and initListener run, so those methods and every
     * listener can rely on it.
     */
    private lateinit var mViewBinding: WorkActivityFindWorkCardBinding
    private val mAddedWorkTypeAdapter = AddedWorkTypeAdapter()
    private val mHotWorkTypeAdapter = HotWorkTypeAdapter()
    /**
     * Unlike the other two adapters, this one receives the activity at construction.
     */
    private val mSearchResultWorkTypeAdapter = SearchResultWorkTypeAdapter(this)

    companion object {
        /** 最大可添加工种数量 */
        private const val MAX_ADD_WORK_TYPE_NUM = 3

        // Passed to setResult when the user taps the abandon button in the retain dialog, just
        // before finish.
        private const val BACK_CODE = 0x1291
    }

    /**
     * Seeded with the GPS city code in showLocationCity and replaced wholesale by the city
     * selector; publishing is refused while it is empty.
     */
    private val selectedCityCodes = mutableListOf<String>()
    /**
     * Kept in insertion order; adds go through addWorkTypeTagView, which skips entries whose id
     * and level both match an existing one.
     */
    private val selectedWorkTypes = mutableListOf<WorkTypeDto>()
    /**
     * Recomputed on every read; entries with a null id are dropped, so they never appear among the
     * search adapter's selected marks.
     */
    private val selectedWorkTypeIds: List<Long>
        get() = selectedWorkTypes.mapNotNull { it.id }.toMutableList()


    /** 是否已经达到可添加的最大工种种类数 */
    private val reachedLimitMaxNum: Boolean
        get() = selectedWorkTypes.size == MAX_ADD_WORK_TYPE_NUM

    /**
     * Created on the first city tap and reused afterwards, so the selector keeps its state between
     * openings.
     */
    private var mCitySelectorDialog: CitySelectorDialog? = null

    /**
     * Read from the "from" extra (default 0) and passed to every publishBusinessCard event.
     */
    private var from = 0

    /**
     * Read live from the search view, so the debounced runnable sees the text as it is when the
     * search runs, not when it was posted.
     */
    private val keyword: String
        get() = mViewBinding.etSearchContainer.mSearchKeyWork

    private var mRetainDialog: TextContentDoubleUnfilledBtWctDialog? = null

    /**
     * Read from the "is_back" extra and forwarded unchanged to publishSucceed.
     */
    private var isBack: Int = 0

    override fun onDestroy() {
        super.onDestroy()
        mCitySelectorDialog?.dismiss()
        mRetainDialog?.dismissPopup()
        selectedCityCodes.clear()

        // Cancels a pending debounced search so it cannot reach the view model after the activity
        // is gone.
        handler.removeCallbacks(runnable)
        val mServiceProvider = ServiceHelper.getServiceProvider(IWorkTypeDialogService::class.java)
        // Drops the listener set in showWorkTypeDialog, whose lambda refers to this activity's
        // fields.
        mServiceProvider?.setSelectorListener(null)
    }

    override fun onBackPressed() {
        // super is not called, so system back never closes the page directly; the retain dialog
        // decides.
        showRetainDialog()
    }

    override fun createViewModel(): FindWorkCardViewModel =
        ViewModelProvider(this)[FindWorkCardViewModel::class.java]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityFindWorkCardBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        // Extras are read before initView and initListener so that later events and results use
        // the passed values.
        isBack = intent.getIntExtra("is_back",isBack)
        from = intent.getIntExtra("from",from)

        // initView runs first because showLocationCity seeds selectedCityCodes before the finish
        // button becomes usable.
        initView()
        initListener()
        // The response arrives through mHotWorkTypesLiveData, observed in subscribeData.
        getHotWorkTypes()
        // 埋点
        AppMarKEventUtil.initialize().visitPage("/publish/work/card")
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mHotWorkTypesLiveData.observe(this) {
            mHotWorkTypeAdapter.setNewDataList(it)
        }

        mViewModel.mSearchWorkTypesLiveData.observe(this) {
            // 已选工种添加选中标识
            mSearchResultWorkTypeAdapter.selectedWorkTypeIdList = selectedWorkTypeIds
            mSearchResultWorkTypeAdapter.setNewDataList(it)
            if (it.isEmpty()) {
                // An empty result still replaces the list, then shows a hint to change the
                // keyword.
                JgjCommonToast.instance().showShortToast(this, "暂无你想找的工种，请修改后搜索", -2)
            }
        }

        mViewModel.mPublishFindWorkLiveData.observe(this) {
            // Logs both outcomes; the boolean result is passed as the event's last argument.
            AppMarKEventUtil.initialize().publishBusinessCard("/publish/work/card", "create", from, it)
            if (it) {
                // 发布找活名片成功
                WorkDataBusManager.postPublishWorkerCardDataBus(0)
                val service =
                    ServiceHelper.getServiceProvider(IPublishFindWorkResultService::class.java)
                service?.publishSucceed(this,isBack)
                // Only id, pid and name are kept; level is not carried into UserInfoWorkType.
                val mapWorkType = selectedWorkTypes.map {
                    UserInfoWorkType(it.id, it.pid, it.name)
                }
                UserManager.saveUserCardWorkType(mapWorkType)
            }

        }
    }

    private fun initListener() {
        mViewBinding.navbarView.setOnNavbarLeftClickListener {
            // Navbar back is logged with seat 1; the dialog's own buttons use seats 2 and 3.
            setClickButtonMarKEvent(0, "返回", 1)
            showRetainDialog()
        }

        // 查看更多工种
        mViewBinding.viewMoreWorkType.setOnClickListener {
            // Hides the soft keyboard before the external work-type dialog opens.
            KeyboardUtils.hideKeyboard(it)
            showWorkTypeDialog()
        }

        // 选择期望工作城市
        mViewBinding.flSelectDesiredWorkCity.setOnClickListener {
            showCitySelectorDialog()
        }

        // 搜索工种
        mViewBinding.etSearchContainer.setOnTextChangedListener(object : JgjTextWatcher() {

            override fun afterTextChanged(editable: Editable?) {
                super.afterTextChanged(editable)
                mSearchResultWorkTypeAdapter.keyword = keyword
                // A non-empty keyword shows the search list and hides the publish group; clearing
                // the keyword reverses both.
                mViewBinding.rvSearchWorkType.visible(keyword.isNotEmpty())
                mViewBinding.groupPublish.visible(keyword.isEmpty())
                // 搜索工种
                if (keyword.isNotEmpty()) {
                    // Debounce: each change cancels the pending search and reposts it, so typing
                    // "abc" quickly sends one search for "abc" 500 ms after the last key.
                    handler.removeCallbacks(runnable)
                    handler.postDelayed(runnable, 500L)
                } else {
                    // On an empty keyword the keyboard is hidden after 200 ms and the search
                    // results are cleared.
                    mViewBinding.etSearchContainer.postDelayed({ KeyboardUtils.hideKeyboard(mViewBinding.etSearchContainer) }, 200L)
                    mSearchResultWorkTypeAdapter.setNewDataList(null)
                }
            }
        })

        mViewBinding.tvPublishFindWorkRule.setOnClickListener {
            val mServiceProvider = ServiceHelper.getServiceProvider(IWebViewService::class.java)
            mServiceProvider?.openRuleWebView()
        }

        mViewBinding.btnFinish.setOnClickListener {
            // Cities are checked before work types, so with both lists empty only the city toast
            // appears; each failure logs a false publish event.
            if (selectedCityCodes.isEmpty()) {
                // 埋点
                AppMarKEventUtil.initialize().publishBusinessCard("/publish/work/card", "create", from, false)
                JgjCommonToast.instance().showShortToast(this, "请选择你的期望工作地", -2)
                return@setOnClickListener
            }
            if (selectedWorkTypes.isEmpty()) {
                // 埋点
                AppMarKEventUtil.initialize().publishBusinessCard("/publish/work/card", "create", from, false)
                JgjCommonToast.instance().showShortToast(this, "请选择你的工种", -2)
                return@setOnClickListener
            }

            publish()
        }
    }

    private fun initView() {
        // Opens the keyboard on entry so the user can start typing a search at once.
        KeyboardUtils.showKeyboard(mViewBinding.etSearchContainer.editText, true)

        showAddWorkTypeNumTips()

        mViewBinding.tvPublishFindWorkRule.text = StringUtils.setSpanColorStr(
            this,
            getString(R.string.work_find_work_card_rule_tips),
            getString(R.string.work_find_work_card_rule),
            getThemeColor(R.attr.colorPrimary)
        )

        initRvAddedWorkType()
        initRvHotWorkType()
        initRvSearchResultWorkType()
        showLocationCity()
    }

    // 定位城市
    private fun showLocationCity() {
        val locationInfo = CommonLocationInfoUtil.getLocationInfoFromGps()
        // With no GPS city name, the placeholder view is shown and the info text is hidden.
        mViewBinding.viewSelectCity.visible(locationInfo.cityName.isNullOrEmpty())
        mViewBinding.tvDesiredWorkCityInfo.gone(locationInfo.cityName.isNullOrEmpty())
        mViewBinding.tvDesiredWorkCityInfo.text = locationInfo.cityName
        // A code is stored only when present, so a blank location leaves selectedCityCodes empty
        // and publishing is blocked until a city is picked.
        if (!locationInfo.cityCode.isNullOrEmpty()) {
            selectedCityCodes.add(locationInfo.cityCode!!)
        }
    }

    // rv 已选工种
    private fun initRvAddedWorkType() {
        mViewBinding.rvAddedWorkType.apply {
            adapter = mAddedWorkTypeAdapter

            attachOnItemClickListener { _, position, _ ->
                if (position >= mAddedWorkTypeAdapter.dataList.size) {
                    return@attachOnItemClickListener true
                }
                val workTypeDto = mAddedWorkTypeAdapter.dataList[position]
                // The item is removed before notifying; notifyItemRangeChanged then rebinds the
                // shifted items so their positions stay correct.
                mAddedWorkTypeAdapter.dataList.removeAt(position)
                mAddedWorkTypeAdapter.notifyItemRemoved(position)
                mAddedWorkTypeAdapter.notifyItemRangeChanged(position, mAddedWorkTypeAdapter.dataList.size)

                // 删除已选工种数据
                val matchedWorkTypeDto = selectedWorkTypes.firstOrNull {
                    it.id == workTypeDto.id
                }
                if (matchedWorkTypeDto != null) {
                    selectedWorkTypes.remove(matchedWorkTypeDto)
                    // Refreshes the remaining-count tip after a successful removal.
                    showAddWorkTypeNumTips()
                }

                // 删除工种标签全部删完
                if (selectedWorkTypes.isEmpty()) {
                    // Hides the added-types group once the last tag is removed.
                    mViewBinding.groupAddedWorkType.gone(true)
                }

                return@attachOnItemClickListener true
            }
        }

    }

    // 按工种 ID 和等级去重后添加工种标签
    private fun addWorkTypeTagView(workTypeDto: WorkTypeDto) {
        // 根据 ID 和等级匹配工种
        val matchWorkTypeDto = selectedWorkTypes.firstOrNull { it.id == workTypeDto.id && it.level == workTypeDto.level }

        // A duplicate is ignored without touching the count tip or the adapter.
        if (matchWorkTypeDto != null) {
            return
        }

        selectedWorkTypes.add(workTypeDto)
        showAddWorkTypeNumTips()
        mAddedWorkTypeAdapter.addData(workTypeDto)

        // Always true after the add above; this makes the group visible again after earlier
        // removals hid it.
        if (selectedWorkTypes.isNotEmpty()) {
            mViewBinding.groupAddedWorkType.visible(true)
        }
    }

    // rv 热门工种
    private fun initRvHotWorkType() {
        mViewBinding.rvHotWorkType.apply {
            adapter = mHotWorkTypeAdapter
            attachOnItemClickListener { _, position, _ ->
                if (position >= mHotWorkTypeAdapter.dataList.size) {
                    return@attachOnItemClickListener true
                }

                // With three types selected, the tap shows the max-count toast instead of adding.
                if (reachedLimitMaxNum) {
                    JgjCommonToast.instance().showShortToast(this@FindWorkCardActivity, getString(R.string.work_add_work_max_num_tips, MAX_ADD_WORK_TYPE_NUM), -2)
                    return@attachOnItemClickListener true
                }
                addWorkTypeTagView(mHotWorkTypeAdapter.dataList[position])
                true
            }
        }
    }

    // rv 搜索工种结果
    private fun initRvSearchResultWorkType() {
        mViewBinding.rvSearchWorkType.apply {
            adapter = mSearchResultWorkTypeAdapter

            // Only taps on the item's add button reach this handler.
            attachOnItemClickListener(R.id.tv_item_add_work_type) { _, position, view ->
                if (position >= mSearchResultWorkTypeAdapter.dataList.size) {
                    return@attachOnItemClickListener true
                }
                // 未选中的工种才可以添加
                if (view.id == R.id.tv_item_add_work_type && view.isEnabled) {
                    if (reachedLimitMaxNum) {
                        JgjCommonToast.instance().showShortToast(this@FindWorkCardActivity, getString(R.string.work_add_work_max_num_tips, MAX_ADD_WORK_TYPE_NUM), -2)
                        return@attachOnItemClickListener true
                    }
                    val workTypeDto = mSearchResultWorkTypeAdapter.dataList[position]
                    // 添加已选标记
                    mSearchResultWorkTypeAdapter.addSelectedWorkTypeId(position, workTypeDto.id)
                    addWorkTypeTagView(workTypeDto)
                }
                return@attachOnItemClickListener true
            }
        }
    }

    private fun showAddWorkTypeNumTips() {
        // Remaining count is 3 minus the selection size; at 0 selected it is 3 and the max-count
        // wording is used, while 1 selected gives 2 with the other wording. The digit is
        // highlighted in the primary color.
        val remainWorkTypeNum = MAX_ADD_WORK_TYPE_NUM - selectedWorkTypes.size
        val mdyTips = if (remainWorkTypeNum == MAX_ADD_WORK_TYPE_NUM) {
            getString(R.string.work_add_work_max_num_tips, remainWorkTypeNum)
        } else {
            getString(R.string.work_add_work_num_tips, remainWorkTypeNum)
        }
        mViewBinding.tvAddWorkTypeNumTips.text = StringUtils.setSpanColorStr(
            this,
            mdyTips,
            remainWorkTypeNum.toString(),
            getThemeColor(R.attr.colorPrimary))
    }

    private fun showCitySelectorDialog() {
        if (mCitySelectorDialog == null) {
            mCitySelectorDialog = CitySelectorDialog(this).apply {
                // An empty object means every setting takes the interface's defaults.
                configCitySelectorParams(object : ICitySelectorConfig {})
            }
        }

        mCitySelectorDialog?.showCitySelector(
            object : ICitySelectorListener {
                // Hands over the live list, so the selector opens with the current choice checked.
                override fun lastSelectedCityCodes(): MutableList<String> = selectedCityCodes

                override fun selectedCityDataList(cityDataList: MutableList<CityDataBean>) {
                    // Replaces the previous selection entirely; a city whose code is null throws
                    // at code!!.
                    selectedCityCodes.clear()
                    cityDataList.forEach {
                        selectedCityCodes.add(it.code!!)
                    }
                    // Each name gets a trailing "、" and dropLast removes the final one: cities A
                    // and B give "A、B"; an empty list gives "".
                    mViewBinding.tvDesiredWorkCityInfo.text = cityDataList.joinToString("", "", "") {
                        "${it.name}、"
                    }.dropLast(1)
                    mViewBinding.viewSelectCity.gone(selectedCityCodes.isNotEmpty())
                    mViewBinding.tvDesiredWorkCityInfo.visible(selectedCityCodes.isNotEmpty())
                    // The selector closes itself once a choice is delivered.
                    mCitySelectorDialog?.dismiss()
                }

                // Left empty, so reaching the selector's limit produces no extra tip here.
                override fun configReachedSelectorMaxNumTips() {
                }
            }
        )
    }

    // 弹出选择工种弹窗
    private fun showWorkTypeDialog() {
        // Joins current ids and names with commas and trims the trailing comma: ids 5 and 9 give
        // "5,9"; an empty selection gives "".
        val idBuilder = StringBuilder()
        val nameBuilder = StringBuilder()
        selectedWorkTypes.forEach {
            idBuilder.append(it.id).append(",")
            nameBuilder.append(it.name).append(",")
        }

        val workTypeIds = idBuilder.dropLast(1).toString()
        val workTypeIdNames = nameBuilder.dropLast(1).toString()

        val mServiceProvider = ServiceHelper.getServiceProvider(IWorkTypeDialogService::class.java)
        mServiceProvider?.showWorkTypeDialog(this, workTypeIds, workTypeIdNames)
        // Set on every opening, so each new registration replaces the previous one.
        mServiceProvider?.setSelectorListener { ids, names ->
            if (ids.isNullOrEmpty() || names.isNullOrEmpty()) {
                return@setSelectorListener
            }

            // 先清空数据
            selectedWorkTypes.clear()
            // The selection and the tag list are both cleared so the dialog's result replaces them
            // instead of merging.
            mAddedWorkTypeAdapter.setNewDataList(null)

            if (ids.contains(",")) {
                val idArray = ids.split(",")
                val splitWorkTypeNames = names.split(",")
                // Names are matched to ids by index, so a names string with fewer comma parts than
                // ids throws IndexOutOfBoundsException; every entry is given level 2.
                idArray.forEachIndexed { index, id ->
                    val workTypeDto = WorkTypeDto(id = id.toLongOrNull(), level = 2, name = splitWorkTypeNames[index])
                    addWorkTypeTagView(workTypeDto)
                }
            } else {
                // Single-id path: the whole names string becomes the one name.
                val workTypeDto = WorkTypeDto(id = ids.toLongOrNull(), level = 2, name = names)
                addWorkTypeTagView(workTypeDto)
            }
        }
    }

    private fun showRetainDialog() {
        // Built once; the same dialog and its click handler are reused on every back press.
        if (mRetainDialog == null) {
            mRetainDialog = TextContentDoubleUnfilledBtWctDialog.Builder {
                TextContentDoubleUnfilledBtWctDialog(this)
            }.setContentText("添加你想要找的工作，获取精准工作\n推荐，老板主动找到你\n找活比别人快3倍")
                .setBottomStartBtText("放弃".tintWeakColor(this))
                .setBottomEndBtText("继续填写".tintPrimaryColor(this))
                .setTitleText("确定放弃填写找活信息？")
                .setOnDialogViewClickListener { popup, v ->
                    popup.dismissPopup()
                    // Either button first dismisses the dialog; only the start (abandon) button
                    // sets the result and finishes, while the end button just returns to editing.
                    if (v.id == R.id.bt_bottom_start) {
                        // 埋点 放弃
                        setClickButtonMarKEvent(
                            type = 0,
                            title = "放弃",
                            seat = 2
                        )
                        setResult(BACK_CODE,Intent())
                        finish()
                    } else if (v.id == R.id.bt_bottom_end) {
                        // 埋点 继续填写
                        setClickButtonMarKEvent(
                            type = 0,
                            title = "继续填写",
                            seat = 3
                        )
                    }
                }.build()
        }
        mRetainDialog?.show()
    }

    private fun setClickButtonMarKEvent(type: Int, title: String, seat: Int) {
        // Every button click is logged with this page path and the "popup" position tag.
        AppMarKEventUtil.initialize().clickButton("/publish/work/card", type, title, "popup", seat)
    }

    // 获取热门工种
    private fun getHotWorkTypes() {
        mViewModel.getHotWorkTypes()
    }

    // 搜索工种
    private fun searchWorkTypes(keyword: String) {
        mViewModel.searchWorkTypes(keyword)
    }

    private val runnable = Runnable {
        // The keyword is checked again at run time because the text may have been cleared during
        // the delay.
        if (keyword.isNotEmpty()) {
            searchWorkTypes(keyword)
        }
    }

    /**
     * Bound to the main looper, so the debounced search runs on the UI thread and can read the
     * view.
     */
    private val handler = Handler(Looper.getMainLooper())

    // 发布找活名片
    private fun publish() {
        val idBuilder = StringBuilder()
        selectedWorkTypes.map { it.id }.forEach {
            idBuilder.append(it).append(",")
        }
        // Trailing comma trimmed: ids 3 and 7 give "3,7"; city codes are joined the same way
        // below.
        val workTypeIds = idBuilder.dropLast(1).toString()
        val cityCodeBuilder = StringBuilder()
        selectedCityCodes.forEach {
            cityCodeBuilder.append(it).append(",")

        }
        val areaCodeList = cityCodeBuilder.dropLast(1).toString()
        // The outcome comes back through mPublishFindWorkLiveData, handled in subscribeData.
        mViewModel.publishFindWork(workTypeIds, areaCodeList)
    }

}
