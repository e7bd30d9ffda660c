/*
 * A horizontal filter bar for a worker list, with four tappable sections: city, work type, staff
 * composition and sort. In visitor mode every tap only shows the login dialog; otherwise the
 * tapped section id is stored in currentClickViewId and passed to the item-click listener. Only
 * the city tap opens something itself: a selector page whose result goes to showSelectCity. The
 * staff-composition and sort popups open only when the host calls showStaffComposeFilterPopup or
 * showSortFilterPopup after that same tap. Each selection updates its label and fires the title
 * and code listeners, and city and standard work-type choices are also cached through
 * SPCompatUtils.
 */
package com.torlanex.workimpl.ui.findworker.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.result.ActivityResult
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.workerlist.WorkerFilterData
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterPopup
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.tools.StringUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonLocationInfo
import com.jz.scaffold.getActivity
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.workimpl.R

/**
 * 找工人列表条件筛选组合布局
 */
class FilterWorkerView : LinearLayout {

    /**
     * Each listener is a single slot, so every add... method replaces the previous listener
     * instead of adding another one.
     */
    private var mOnItemClickListener: ((Int?) -> Unit)? = null
    private var mOnCityCodeSelectedListener: ((String?) -> Unit)? = null
    private var mOnWorkTypeCodeSelectedListener: ((String?) -> Unit)? = null
    private var mOnStaffComposeCodeSelectedListener: ((Int?) -> Unit)? = null
    private var mOnSortCodeSelectedListener: ((Int?) -> Unit)? = null
    private var mOnFilterSelectViewTitleListener: ((String?) -> Unit)? = null

    // 当前选中的城市列表
    private var mLastSelectedCityCode: String? = null
    /**
     * Passed to the city selector as the preselection; it is rebuilt from mLastSelectedCityCode
     * before the page opens and again from the page's result.
     */
    private val mLastSelectedCityCodeList: ArrayList<String> = ArrayList()

    // 当前选中的城市数据列表
    private val mLastSelectCityDataList = ArrayList<CityDataBean>()

    // 当前选中的工种列表
    private var mLastSelectedWorkTypeCode: String? = null
    /**
     * Returned by reference from getLastSelectWorkTypeList, so callers see and can change this
     * same list; each showSelectWorkType* call clears and refills it.
     */
    private var mLastSelectWorkTypeList = mutableListOf<WorkTypeDto>()

    // 人员构成筛选数据
    private var staffComposeSortFilterBean: SortFilterBean? = null
    /**
     * Created on the first show and reused after that, so its callback and dismiss listeners are
     * installed only once.
     */
    private var staffComposeFilterPop: SortFilterPopup? = null

    /**
     * Until the first sort popup is created, getSelectedSortName and getSelectedSortCode return
     * their fixed defaults.
     */
    private var sortFilterPop: SortFilterPopup? = null

    // 当前点击的筛选条件id
    private var currentClickViewId: Int? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        orientation = HORIZONTAL
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the findViewById lookups below resolve against them.
        inflate(context, R.layout.work_filter_worker_view, this)
        initView()
    }

    /**
     * Dismisses both popups so that neither stays on screen anchored to a view that has left the
     * window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        sortFilterPop?.dismiss()
        staffComposeFilterPop?.dismiss()
    }

    private fun initView() {
        // The city tap opens the selector page before it notifies the listener, unlike the other
        // sections.
        findViewById<View>(R.id.cl_work_area)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            showCitySelectorPage()
            setOnItemClickCallback(R.id.cl_work_area)
            AppMarKEventUtil.initialize().clickButton(
                "/find/worker",
                0,
                "城市",
                "main",
                6
            )
        }

        // Opens nothing here; the host is expected to react to the item-click callback.
        findViewById<View>(R.id.cl_work_type)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            setOnItemClickCallback(R.id.cl_work_type)
            AppMarKEventUtil.initialize().clickButton(
                "/find/worker",
                0,
                "工种",
                "main",
                7
            )
        }

        // The host must call showStaffComposeFilterPopup after this callback, and that call
        // succeeds only while currentClickViewId still holds this id.
        findViewById<View>(R.id.cl_staff_compose)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            setOnItemClickCallback(R.id.cl_staff_compose)
            AppMarKEventUtil.initialize().clickButton(
                "/find/worker",
                0,
                "人员构成",
                "main",
                8
            )
        }
        // The host must call showSortFilterPopup after this callback, and that call succeeds only
        // while currentClickViewId still holds this id.
        findViewById<View>(R.id.cl_work_sort)?.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            setOnItemClickCallback(R.id.cl_work_sort)
            AppMarKEventUtil.initialize().clickButton(
                "/find/worker",
                0,
                "综合",
                "main",
                9
            )
        }
    }

    private fun setOnItemClickCallback(viewId: Int) {
        // This id gates both popup show methods; it is cleared to null when either popup is
        // dismissed.
        currentClickViewId = viewId
        mOnItemClickListener?.invoke(viewId)
    }

    private fun showCitySelectorPage() {
        // 最近选中的城市码组装
        mLastSelectedCityCode?.let { lastSelectedCityCode ->
            mLastSelectedCityCodeList.clear()
            // A joined code such as "A,B" is split into ["A","B"]. If mLastSelectedCityCode is
            // null, the list keeps whatever the last selector result left in it.
            if (lastSelectedCityCode.contains(",")) {
                val codeList = lastSelectedCityCode.split(",")
                mLastSelectedCityCodeList.addAll(codeList)
            } else {
                mLastSelectedCityCodeList.add(lastSelectedCityCode)
            }
        }
        // 打开新的城市选择页面
        CitySelectorHelper.openPageFromFindWorker(this.getActivity(),
            mLastSelectedCityCodeList
        ) { result: ActivityResult ->
            if (result.resultCode != Activity.RESULT_OK) return@openPageFromFindWorker
            // If the extra is missing, the cast yields null: the code list ends up empty and
            // showSelectCity falls back to national data.
            val cityDataList =
                result.data?.getSerializableExtra("cityDataList") as ArrayList<CityDataBean>?
            // 重新组装城市码
            mLastSelectedCityCodeList.clear()
            cityDataList?.forEach { cityDataBean ->
                mLastSelectedCityCodeList.add(cityDataBean.code)
            }
            showSelectCity(cityDataList)
        }
    }

    /***
     * 显示已选择的工种
     * @param workTypeList  工种DTO列表
     * @param isCallBack 是否回调通知
     */
    fun showSelectWorkType(workTypeList: List<WorkTypeDto>?, isCallBack : Boolean = true) {
        // Selecting none gives the title "全部工种" and code ""; selecting one gives its name;
        // selecting three with ids 5, 9 and 12 gives "已选3个工种" and code "5,9,12".
        mLastSelectWorkTypeList.clear()
        workTypeList?.let {
            mLastSelectWorkTypeList.addAll(it)
        }
        val size = mLastSelectWorkTypeList.size
        val title = if (size > 0) {
            if (size > 1) {
                "已选$size" + "个工种"
            } else {
                mLastSelectWorkTypeList[0].name ?: "全部工种"
            }
        } else {
            "全部工种"
        }
        mLastSelectedWorkTypeCode = if (size > 0) {
            StringUtils.joinToString(mLastSelectWorkTypeList, ",") { it.id?.toString() }
        } else {
            ""
        }
        // Only the code listener depends on isCallBack; the title listener, the label update and
        // the cache write always happen.
        mOnFilterSelectViewTitleListener?.invoke(title)
        findViewById<TextView>(R.id.tv_work_type)?.text = title
        if (isCallBack){
            mOnWorkTypeCodeSelectedListener?.invoke(mLastSelectedWorkTypeCode)
        }

        // 缓存选中工种
        SPCompatUtils.saveFindWorkerFilterWorkType(mLastSelectWorkTypeList)
    }

    /***
     * 显示已选择的工种 (企业版专用)
     * @param workTypeList  工种DTO列表
     * @param isCallBack 是否回调通知
     */
    fun showSelectWorkTypeForEnterpriseZone(workTypeList: List<WorkTypeDto>?, isCallBack : Boolean = true) {
        // This variant joins each item's code, not its id, and uses "0" for a missing code and for
        // an empty selection. It fires no title listener and writes no cache.
        mLastSelectWorkTypeList.clear()
        workTypeList?.let {
            mLastSelectWorkTypeList.addAll(it)
        }
        val size = mLastSelectWorkTypeList.size
        val title = if (size > 0) {
            if (mLastSelectWorkTypeList.size == 1) {
                mLastSelectWorkTypeList[0].name ?: "全部工种"
            } else {
                "已选" + mLastSelectWorkTypeList.size + "个工种"
            }
        } else {
            "全部工种"
        }
        mLastSelectedWorkTypeCode = if (size > 0) {
            mLastSelectWorkTypeList.joinToString(",") {
                it.code ?: "0"
            }
        } else {
            "0"
        }
        findViewById<TextView>(R.id.tv_work_type)?.text = title
        if (isCallBack){
            mOnWorkTypeCodeSelectedListener?.invoke(mLastSelectedWorkTypeCode)
        }
    }

    /**
     * 显示已选择的城市
     * @param cityDataBean  城市DTO列表
     * @param isCallBack 是否回调通知
     */
    fun showSelectCity(cityDataBean: CityDataBean? , isCallBack: Boolean = true) {
        // A null city is ignored: no state, label or listener changes.
        cityDataBean?.let {
            showSelectCity(listOf(cityDataBean), isCallBack)
        }
    }

    /**
     * 显示已选择的城市
     * @param cityDataList  城市DTO列表
     * @param isCallBack 是否回调通知
     */
    fun showSelectCity(cityDataList: List<CityDataBean>? ,isCallBack: Boolean = true) {
        mLastSelectCityDataList.clear()
        // A null or empty input leaves mLastSelectCityDataList empty, even though the code and the
        // cache below fall back to national data.
        if (cityDataList != null && cityDataList.isNotEmpty()){
            mLastSelectCityDataList.addAll(cityDataList)
        }
        // The title is formatted from the raw input, so the helper also receives null or empty
        // lists.
        val title = CitySelectorHelper.formatCityName(cityDataList)
        mOnFilterSelectViewTitleListener?.invoke(title)
        findViewById<TextView>(R.id.tv_work_area)?.text = title
        // An empty selection means national, so a code is always produced and cached, e.g. two
        // cities with codes A and B give "A,B".
        val cityList =
            if (cityDataList.isNullOrEmpty()) mutableListOf(CityDataRepo.initNationalData()) else cityDataList
        mLastSelectedCityCode = StringUtils.joinToString(cityList, ","){ it.code }

        if (isCallBack){
            mOnCityCodeSelectedListener?.invoke(mLastSelectedCityCode)
        }
        // 缓存选中城市
        SPCompatUtils.saveFindWorkerSelectedCity(cityList)
    }

    /**
     * 外部调用传入位置数据，显示对应城市
     */
    fun showSelectCity(locationInfo: CommonLocationInfo) {
        val initCity = locationInfo.cityName ?: ""
        val initCityCode = locationInfo.cityCode ?: ""
        // Both a city name and a city code are required; if either is missing the call does
        // nothing.
        if (TextUtils.isEmpty(initCity) || TextUtils.isEmpty(initCityCode)) return
        showSelectCity(CityDataBean("", initCityCode, initCity))
    }

    fun showStaffComposeFilterPopup() {
        // Opens only if the last tap was the staff-composition section and the popup is not
        // already showing. The show is posted 10 ms later on this view's queue.
        if (currentClickViewId == R.id.cl_staff_compose && (staffComposeFilterPop == null ||
                    staffComposeFilterPop?.isShowing != true)
        ) {
            postDelayed({ showStaffComposeFilterPopupDelay() }, 10)
        }
    }

    fun showSortFilterPopup() {
        if (currentClickViewId == R.id.cl_work_sort && (sortFilterPop == null || sortFilterPop?.isShowing != true)) {
            postDelayed({ showSortFilterPopupDelay() }, 10)
        }
    }

    // 人员构成筛选文字显示
    private fun showStaffComposeFilterText(sortFilterBean: SortFilterBean?) {
        findViewById<TextView>(R.id.tv_staff_compose)?.text = sortFilterBean?.name
    }

    // 人员构成筛选弹窗展示
    private fun showStaffComposeFilterPopupDelay() {
        if (staffComposeFilterPop == null) {
            staffComposeFilterPop = SortFilterPopup(context, 20).apply {
                // Stores the chosen item so it survives dismissal, then updates the label and
                // fires the title and code listeners.
                setOnCallbackListener {
                    staffComposeSortFilterBean = it
                    showStaffComposeFilterText(it)
                    mOnFilterSelectViewTitleListener?.invoke(it.name)
                    mOnStaffComposeCodeSelectedListener?.invoke(it.code)
                }
                // Clearing currentClickViewId means a later show request needs a fresh tap on the
                // section.
                setOnDismissListener {
                    // 若未选中任何筛选条件，使用默认筛选项
                    if (staffComposeSortFilterBean == null) staffComposeSortFilterBean =
                        SortFilterRepo.getStaffComposeDefaultFilterBean()
                    // If nothing was ever chosen, the repository default is stored and displayed.
                    showStaffComposeFilterText(staffComposeSortFilterBean)
                    currentClickViewId = null
                }
            }
        }
        staffComposeFilterPop?.show(this)
    }

    private fun showSortFilterPopupDelay() {
        if (sortFilterPop == null) {
            // The chosen sort item is not stored in this view; the getters below read it back from
            // the popup's mSortFilterRepo.
            sortFilterPop = SortFilterPopup(context, 2).apply {
                // 设置select的title
                setOnCallbackListener {
                    mOnFilterSelectViewTitleListener?.invoke(it.name)
                    this@FilterWorkerView.findViewById<TextView>(R.id.tv_work_sort)?.text = it.name
                    mOnSortCodeSelectedListener?.invoke(it.code)
                }
                setOnDismissListener {
                    currentClickViewId = null
                }
            }
        }
        sortFilterPop?.show(this)
    }

    /***
     * 获取选中排序名称
     */
    fun getSelectedSortName(): String {
        // Returns "最新" while the sort popup has not been created.
        return sortFilterPop?.mSortFilterRepo?.getSelectedSortName() ?: "最新"
    }

    /***
     * 获取选中排序code
     */
    fun getSelectedSortCode(): Int {
        // Returns 1 while the sort popup has not been created.
        return sortFilterPop?.mSortFilterRepo?.getSelectedSortCode() ?: 1
    }

    /**
     * 获取选中城市名
     */
    fun getSelectedCityName(): String {
        val workAreaTextView = findViewById<TextView>(R.id.tv_work_area)
        // The label text is read directly; "全国" is returned only when the view is missing.
        return workAreaTextView?.text?.toString() ?: "全国"
    }

    /**
     * Applies both saved selections without firing the code listeners, then passes both resulting
     * codes to callBack in one call. The title listener still fires once per selection, and both
     * selections are cached again.
     */
    fun initCityAndWorkType(filterData: WorkerFilterData, callBack: (String?, String?) -> Unit) {
        // 城市集合
        showSelectCity(filterData.cityDataList, false)

        //  工种集合
        showSelectWorkType(filterData.workTypeList, false)
        callBack(mLastSelectedCityCode, mLastSelectedWorkTypeCode)
    }

    fun getLastSelectWorkTypeList(): MutableList<WorkTypeDto> {
        return mLastSelectWorkTypeList
    }

    fun getLastSelectedWorkTypeCode(): String? {
        return mLastSelectedWorkTypeCode
    }

    fun getLastSelectCityDataList(): MutableList<CityDataBean> {
        return mLastSelectCityDataList
    }
    // <<<<<< 对外开放接口
    /**
     * 添加筛选项点击回调
     */

    fun addOnItemClickListener(onItemClickListener: (Int?) -> Unit) {
        // Replaces any earlier listener; the same applies to every add... method below.
        this.mOnItemClickListener = onItemClickListener
    }

    /**
     * 添加城市码选中回调
     */
    fun addOnCityCodeSelectedCallListener(onSelectedListener: (String?) -> Unit) {
        this.mOnCityCodeSelectedListener = onSelectedListener
    }

    fun addOnWorkTypeCodeSelectedCallListener(onSelectedListener: (String?) -> Unit) {
        this.mOnWorkTypeCodeSelectedListener = onSelectedListener
    }

    fun addOnStaffComposeCodeSelectedCallListener(onSelectedListener: (Int?) -> Unit) {
        this.mOnStaffComposeCodeSelectedListener = onSelectedListener
    }

    fun addOnSortCodeSelectedCallListener(onSelectedListener: (Int?) -> Unit) {
        this.mOnSortCodeSelectedListener = onSelectedListener
    }
    fun addOnFilterSelectViewTitleListener(onSelectedListener: (String?) -> Unit) {
        this.mOnFilterSelectViewTitleListener = onSelectedListener
    }
    // <<<<<< 对外开放接口
}
