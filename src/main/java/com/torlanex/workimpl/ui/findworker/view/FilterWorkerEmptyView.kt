/*
 * Drives a horizontal filter bar for a worker search page, with area, work type, staff
 * composition, sort, voice input and a filter button. A tap in visitor mode shows a login dialog
 * and stops there. Otherwise the tapped view id is recorded and passed to the host's item-click
 * listener, and the host decides what to open. Area and work-type choices are stored both as lists
 * and as comma-joined code strings, then shown as titles, reported to listeners unless isCallBack
 * is false, and cached through WorkFilterInfoUtil. The staff-composition popup opens only when the
 * host calls showStaffComposeFilterPopup right after that item was tapped.
 */
package com.torlanex.workimpl.ui.findworker.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.view.isGone

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.workerlist.WorkerFilterData
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.util.worklist.WorkFilterInfoUtil
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterPopup
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.tools.StringUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonLocationInfo
import com.jz.scaffold.getActivity
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.workimpl.R

class FilterWorkerEmptyView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    // 人员构成筛选
    private var staffComposeFilterPop: SortFilterPopup? = null
    /**
     * Holds the last staff-composition choice; the popup's dismiss listener replaces null with the
     * repository default.
     */
    private var staffComposeSortFilterBean: SortFilterBean? = null

    // 当前点击类型
    private var currentClickViewId: Int? = null
    // 筛选标题回调
    private var mOnFilterSelectViewTitleListener: ((String) -> Unit)? = null
    // 页面回调
    private var mOnItemClickListener: ((Int) -> Unit)? = null
    // 上一次选择的地点编码
    private var mLastSelectedCityCode: String? = null
    // 上一次选择的地点列表
    private var mLastSelectedCityCodeList = arrayListOf<String>()
    // 上一次选择的地点名称列表
    private val mLastSelectCityDataList = mutableListOf<CityDataBean>()
    // 地点回调
    private var mOnCityCodeSelectedListener: ((String) -> Unit)? = null
    // 上一次选择的工种编号
    private var mLastSelectedWorkTypeCode: String? = null

    // 上一次选工种列表
    private val mLastSelectWorkTypeList = mutableListOf<WorkTypeDto>()

    // 返回上一次选择的工种列表
    fun getMLastSelectWorkTypeList(): List<WorkTypeDto> {
        // Returns the backing list itself, so a later showSelectWorkType call changes what earlier
        // callers see.
        return this.mLastSelectWorkTypeList
    }

    // 工种回调
    private var mOnWorkTypeCodeSelectedListener: ((String) -> Unit)? = null

    /**
     * Code of the current staff-composition choice, 0 until one is set; it is passed to the popup
     * so the popup opens with that entry marked.
     */
    private var mStaffComposeCode: Int = 0
    // 人员构成回调
    private var mOnStaffComposeCodeSelectedListener: ((Int) -> Unit)? = null

    /**
     * The layout is inflated into this view before initView, because every findViewById lookup
     * below depends on those children existing.
     */
    init {
        orientation = HORIZONTAL
        inflate(context, R.layout.work_filter_worker_empty_input_voice_view, this)
        initView()
    }

    /**
     * Closes the popup when the view leaves the window, since the popup is shown anchored to this
     * view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        staffComposeFilterPop?.dismiss()
    }

    private fun initView() {

        // The area item is the only one that opens a page itself (the city selector); the others
        // only report their view id and log an event.
        findViewById<View>(R.id.cl_work_area)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            showCitySelectorPage()
            setOnItemClickCallback(R.id.cl_work_area)
            AppMarKEventUtil.initialize().clickButton("/find/worker", 0, "城市", "main", 6)
        }

        findViewById<View>(R.id.cl_work_type)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            setOnItemClickCallback(R.id.cl_work_type)
            AppMarKEventUtil.initialize().clickButton("/find/worker", 0, "工种", "main", 7)
        }

        findViewById<View>(R.id.cl_staff_compose)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            setOnItemClickCallback(R.id.cl_staff_compose)
            AppMarKEventUtil.initialize().clickButton("/find/worker", 0, "人员构成", "main", 8)
        }

        findViewById<View>(R.id.cl_work_sort)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            setOnItemClickCallback(R.id.cl_work_sort)
            AppMarKEventUtil.initialize().clickButton("/find/worker", 0, "综合", "main", 9)
        }

        // Voice input reports its id like the others but logs no click event.
        findViewById<View>(R.id.iv_voice_input)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            setOnItemClickCallback(R.id.iv_voice_input)
        }

        findViewById<View>(R.id.fl_filter)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            // The event reports the first selected area only, or the all-locations code and name
            // from CommonLocationInfo when no area is selected.
            MeerkatElder.onEvent("click_button") {
                val code = if (mLastSelectCityDataList.isEmpty()) {
                    CommonLocationInfo.allLocationCode
                } else {
                    mLastSelectCityDataList.getOrNull(0)?.code
                }
                val name = if (mLastSelectCityDataList.isEmpty()) {
                    CommonLocationInfo.allLocationName
                } else {
                    mLastSelectCityDataList.getOrNull(0)?.name
                }
                putParam("page_name", "/find/worker")
                putParam("area_code", code)
                putParam("area_name", name)

            }
            setOnItemClickCallback(R.id.fl_filter)
        }

        // Both lists are empty at this point, so the filter button starts hidden.
        updateFilterVisible()
    }

    /**
     * The id must be stored before the host is notified, because the host's reaction may call
     * showStaffComposeFilterPopup, which checks this id.
     */
    private fun setOnItemClickCallback(flFilter: Int) {
        currentClickViewId = flFilter
        mOnItemClickListener?.invoke(flFilter)
    }

    // 切换城市列表
    private fun showCitySelectorPage() {
        // Rebuilds the preselection list from the stored joined code, so "A,B" becomes ["A","B"];
        // if no area was ever shown, the list keeps its previous contents.
        if(mLastSelectedCityCode != null){
            mLastSelectedCityCodeList.clear()
            val lastSelectedCityCode = mLastSelectedCityCode!!
            if (lastSelectedCityCode.contains(",")) {
                val split = lastSelectedCityCode.split(",")
                mLastSelectedCityCodeList.addAll(split)
            } else {
                mLastSelectedCityCodeList.add(lastSelectedCityCode)
            }
        }

        // A result other than RESULT_OK leaves every stored choice unchanged.
        CitySelectorHelper.openPageFromFindWorker(getActivity(),true, mLastSelectedCityCodeList) {
            if (it.resultCode == Activity.RESULT_OK) {
                // A missing extra gives null, which showSelectCity treats as no selection and
                // stores as the national code.
                val selectedCityDataList: ArrayList<CityDataBean>? =
                    it.data?.getSerializableExtra("cityDataList") as ArrayList<CityDataBean>?
                // 选择后回调定位
                mLastSelectedCityCodeList.clear()
                selectedCityDataList ?.apply {
                    for(cityData in selectedCityDataList){
                        mLastSelectedCityCodeList.add(cityData.code)
                    }
                }
                showSelectCity(selectedCityDataList)
                // Logs the chosen codes, or null when nothing came back.
                AppMarKEventUtil.initialize().searchRegion("/recruit/info/region",selectedCityDataList?.map { it.code }?.toTypedArray())
            }
        }
    }

    // 显示工种搜索结果
    fun showSelectWorkType(workTypeList: List<WorkTypeDto>?, isCallBack: Boolean = true) {
        // Replaces the stored list with the given entries; null empties it.
        mLastSelectWorkTypeList.clear()
        workTypeList?.apply {
            mLastSelectWorkTypeList.addAll(workTypeList)
        }
        // Title examples: an empty list gives "全部岗位", three entries give "已选3个岗位", and one entry
        // gives its name, or "全部岗位" if the name is null.
        val name = when {
            mLastSelectWorkTypeList.isNullOrEmpty() -> {
                "全部岗位"
            }
            mLastSelectWorkTypeList.size > 1 -> {
                "已选${mLastSelectWorkTypeList.size}个岗位"
            }
            else -> {
                mLastSelectWorkTypeList[0].name ?: "全部岗位"
            }
        }
        // An empty selection gives "" rather than null; ids 5 and 9 give "5,9".
        val workCode = if (mLastSelectWorkTypeList.isNullOrEmpty()) {
            ""
        } else {
            StringUtils.joinToString(mLastSelectWorkTypeList, ",") {
                it.id?.toString()
            }
        }
        this.mLastSelectedWorkTypeCode = workCode
        this.mOnFilterSelectViewTitleListener?.invoke(name)
        findViewById<TextView>(R.id.tv_work_type)?.text = name
        // With isCallBack false the title, cache and button still update, but the work-type
        // listener is not notified.
        if (isCallBack) {
            mOnWorkTypeCodeSelectedListener?.invoke(workCode)
        }
        // Caches the current city code together with the non-null work-type ids, so both filters
        // are saved whichever one changed.
        WorkFilterInfoUtil.saveFindWorkerFilterInfoInstant(this.mLastSelectedCityCode,this.mLastSelectWorkTypeList.mapNotNull { it?.id })
        updateFilterVisible()
    }

    // 显示城市搜索结果
    fun showSelectCity(cityDataBean: CityDataBean ?, isCallBack: Boolean = true){
        // A null city does nothing and the current area stays.
        cityDataBean ?.apply {
            showSelectCity( mutableListOf(cityDataBean), isCallBack)
        }
    }

    fun showSelectCity(cityDataList: List<CityDataBean> ?, isCallBack: Boolean = true) {
        mLastSelectCityDataList.clear()
        if(!cityDataList.isNullOrEmpty()) {
            mLastSelectCityDataList.addAll(cityDataList)
        }

        // The formatter receives the raw argument, which may be null or empty.
        val showText: String = CitySelectorHelper.formatCityName(cityDataList)
        mOnFilterSelectViewTitleListener?.invoke(showText)

        findViewById<TextView>(R.id.tv_work_area) ?.text = showText

        // An empty or null selection is stored as the national entry's code, so
        // mLastSelectedCityCode is non-null after this call. The city list still stays empty, so
        // the national fallback does not count as a selection for the button.
        val cityDataListSe = if (cityDataList.isNullOrEmpty()) mutableListOf(CityDataRepo.initNationalData()) else cityDataList
        val codeText = StringUtils.joinToString(cityDataListSe, ",") { it.code }
        mLastSelectedCityCode = codeText
        if (isCallBack) {
            mOnCityCodeSelectedListener?.invoke(codeText)
        }
        // 保存筛选缓存
        WorkFilterInfoUtil.saveFindWorkerFilterInfoInstant(this.mLastSelectedCityCode,this.mLastSelectWorkTypeList.mapNotNull { it?.id })
        updateFilterVisible()
    }

    // 人员构成筛选
    fun showStaffComposeFilterPopup() {

        // Does nothing unless the last tap was staff composition and the popup isn't already
        // showing; the popup itself is shown after a 10 ms post.
        if (currentClickViewId != R.id.cl_staff_compose) return
        staffComposeFilterPop?.apply {
            if (isShowing) {
                return
            }
        }
        postDelayed({ showStaffComposeFilterPopupDelay() }, 10)
    }

    fun showStaffComposeFilterText(sortFilterBean: SortFilterBean?) {
        staffComposeSortFilterBean = sortFilterBean
        // A null bean resets the code to 0 and clears the text.
        this.mStaffComposeCode = sortFilterBean?.code ?: 0
        findViewById<TextView>(R.id.tv_staff_compose)?.text = sortFilterBean?.name
    }

    private fun showStaffComposeFilterPopupDelay() {
        // The popup is created once and reused, and its listeners are bound at creation.
        if (staffComposeFilterPop == null) {
            staffComposeFilterPop = SortFilterPopup(context, 20).apply {
                // A choice updates the text, the title listener and the code listener in that
                // order.
                setOnCallbackListener {
                    staffComposeSortFilterBean = it
                    showStaffComposeFilterText(it)
                    mOnFilterSelectViewTitleListener?.invoke(it.name)

                    mOnStaffComposeCodeSelectedListener?.invoke(it.code)
                }
                // On dismiss the view falls back to the default choice, refreshes the text and
                // clears currentClickViewId. Until the staff item is tapped again,
                // showStaffComposeFilterPopup returns early.
                setOnDismissListener {
                    if (staffComposeSortFilterBean == null) {
                        staffComposeSortFilterBean = SortFilterRepo.getStaffComposeDefaultFilterBean()
                    }
                    showStaffComposeFilterText(staffComposeSortFilterBean)
                    currentClickViewId = null
                }
            }
        }
        staffComposeFilterPop?.apply {
            // The stored code is set before show so the popup marks the current choice.
            setSelectData(mStaffComposeCode)
            show(this@FilterWorkerEmptyView)
        }
    }

    /**
     * Restores both filters without firing the per-filter listeners, then hands both codes to one
     * callback. City goes first so that the cache write in showSelectWorkType already holds the
     * new city code.
     */
    fun initCityAndWorkType(filterData: WorkerFilterData, callBack: (locationCode: String?,worktypeCode: String?) -> Unit) {
        showSelectCity(filterData.cityDataList, false)
        showSelectWorkType(filterData.workTypeList, false)
        callBack.invoke(mLastSelectedCityCode, mLastSelectedWorkTypeCode)
    }

    /**
     * Skips the update if either the name or the code is missing or empty. Otherwise it shows the
     * located city as a single entry, with listeners notified.
     */
    fun showSelectCity(locationInfo: CommonLocationInfo) {
        // 定位城市
        locationInfo.apply {
            val locationCityName = cityName ?: ""
            val locationCityCode = cityCode ?: ""
            if (TextUtils.isEmpty(locationCityName) || TextUtils.isEmpty(locationCityCode)) {
                return
            }
            val cityData = CityDataBean("", locationCityCode, locationCityName)
            this@FilterWorkerEmptyView.showSelectCity(cityData)
        }
    }

    fun getLastSelectWorkTypeList(): List<WorkTypeDto> {
        return this.mLastSelectWorkTypeList
    }

    fun getLastSelectedWorkTypeCode(): String? {
        return mLastSelectedWorkTypeCode
    }

    // 无筛选条件时隐藏筛选按钮
    private fun updateFilterVisible() {
        // Hidden only when both lists are empty; a single area or a single work type shows it.
        findViewById<View>(R.id.fl_filter)?.isGone = mLastSelectCityDataList.isEmpty()
            && mLastSelectWorkTypeList.isEmpty()
    }

    // 设置筛选数量
    fun setFilterPayloadCount(regularCount: Int, vipCount: Int) {
        // Example: regular 2 and vip 1 give "已筛选·3", the VIP background and text colours, and a
        // selected button. Both 0 give "筛选", the regular style, and an unselected button.
        val total = regularCount + vipCount
        findViewById<TextView>(R.id.tv_filter_text)?.text = total.takeIf { it > 0 }
            ?.let { "已筛选·$it" } ?: "筛选"
        val fl = findViewById<View>(R.id.fl_filter)

        val background = if (vipCount > 0) {
            ContextCompat.getDrawable(fl.context, R.drawable.work_bgs_find_worker_vip_filter_button)
        } else {
            ContextCompat.getDrawable(fl.context, R.drawable.work_bgs_find_worker_regular_filter_button)
        }
        fl.background = background
        fl.isSelected = total > 0
        if (vipCount > 0) {
            findViewById<TextView>(R.id.tv_filter_text).setTextColor(
                ContextCompat.getColorStateList(context, R.color.work_csl_find_work_filter_vip_text)
            )
        } else {
            findViewById<TextView>(R.id.tv_filter_text).setTextColor(
                ContextCompat.getColorStateList(context, R.color.work_csl_find_work_filter_regular_text)
            )
        }
    }

    /**
     * These read the displayed text, so they reflect the last showSelect* call; the fallback
     * applies only when the view is absent.
     */
    fun getSelectedCityName() = findViewById<TextView>(R.id.tv_work_area)?.text?.toString() ?: "全国"

    fun getSelectedWorkTypeName() = findViewById<TextView>(R.id.tv_work_type)?.text?.toString() ?: "全部岗位"

    fun getSelectedUserTypeName() = findViewById<TextView>(R.id.tv_staff_compose)?.text?.toString() ?: "全部"

    /**
     * Each add* method replaces the previous listener; only one listener per slot is held.
     */
    fun addOnItemClickListener(onItemClickListener: (Int) -> Unit) {
        this.mOnItemClickListener = onItemClickListener
    }

    fun addOnCityCodeSelectedCallListener(onSelectedListener: (String) -> Unit) {
        this.mOnCityCodeSelectedListener = onSelectedListener
    }

    fun addOnFilterSelectViewTitleListener(onSelectedListener: (String) -> Unit) {
        this.mOnFilterSelectViewTitleListener = onSelectedListener
    }

    fun addOnWorkTypeCodeSelectedCallListener(onSelectedListener: (String) -> Unit) {
        this.mOnWorkTypeCodeSelectedListener = onSelectedListener
    }

    fun addOnStaffComposeCodeSelectedCallListener(onSelectedListener: (Int) -> Unit) {
        this.mOnStaffComposeCodeSelectedListener = onSelectedListener
    }

    /**
     * Returns the backing list, which later showSelectCity calls clear and refill.
     */
    fun getLastSelectCityDataList(): List<CityDataBean> {
        return mLastSelectCityDataList
    }
}
