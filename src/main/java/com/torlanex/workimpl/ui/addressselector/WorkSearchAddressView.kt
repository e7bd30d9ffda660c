/*
 * Backs a bottom-sheet address picker. The user picks a city from a dialog or through setData,
 * then types a keyword in an outer EditText, and after a 500 ms pause the AMap Inputtips service
 * is asked for suggestions limited to that city. Suggestions that have a point become
 * SearchAddressBean items, sorted by distance from the given coordinates, and are shown in the
 * refresh container. Tapping one invokes the selector callback, hides the sheet and reports the
 * chosen city. getSearchCityName also sets mSearchCity and mSearchProvince, which
 * getSearchAddressBean reads afterwards, and mTipsRequestId drops replies that arrive after a
 * newer request or after hide.
 */
package com.torlanex.workimpl.ui.addressselector

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.maps.AMapUtils
import com.amap.api.maps.model.LatLng
import com.amap.api.services.help.Inputtips
import com.amap.api.services.help.InputtipsQuery
import com.amap.api.services.help.Tip
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.torlanex.workimpl.repo.WorkSearchAddressRepository
import com.torlanex.workimpl.ui.addressselector.adapter.AddressSelectorAdapter
import com.torlanex.workimpl.ui.addressselector.adapter.AddressSelectorHistoryAdapter
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.city.CitySelectorDialog
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.CityUtils
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.refresh.common.CommonRefreshLayoutContainer
import com.jz.scaffold.setEllipsizeEnd
import com.jz.scaffold.visible
import com.jz.workimpl.R

/**
 * The class is the Inputtips listener, but onGetInputtips is only reached through the lambda
 * installed in startPoiSearch, which checks the request id first.
 */
class WorkSearchAddressView @JvmOverloads constructor(
    context: Context,
    attr: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attr, defStyle), Inputtips.InputtipsListener {
    private var mCitySelectorDialog: CitySelectorDialog? = null
    /**
     * Receives the city code and the chosen item; onDetachedFromWindow sets it to null so it is
     * not called after detach.
     */
    private var selectorCallback: ((cityCode: String, poiItem: SearchAddressBean) -> Unit)? = null
    private var selectorCityCallback: ((cityDataBean: CityDataBean?) -> Unit)? = null
    private var tvCurrentCity: TextView? = null
    private var llSearchAddress: LinearLayout? = null
    private var searchAddressContainer: CommonSearchEditTextContainer? = null
    private var refreshAddressContainer: CommonRefreshLayoutContainer? = null
    private var mAddressSelectorAdapter: AddressSelectorAdapter? = null
    private var mPageNum = 1
    private var outerEditTextView: EditText? = null
    private var mAddressSelectorHistoryAdapter: AddressSelectorHistoryAdapter? = null
    /**
     * Holds at most one code, because every add in this class comes right after a clear; its first
     * entry takes priority over selectedCityData in getSearchCityName.
     */
    private var selectedCityCodes = mutableListOf<String>()
    private val mRepo = WorkSearchAddressRepository()
    /**
     * With latitude and longitude left at 0.0, no distance is computed: getSearchAddressBean needs
     * both to be positive, otherwise every item gets distance 0.
     */
    private var latitude: Double = 0.0
    private var longitude: Double = 0.0
    private var cityCode: String? = null
    private var cityName: String? = null
    /**
     * When set by searchCityData, this replaces cityName as the name getSearchCityName falls back
     * to.
     */
    private var fullCityName: String? = null
    private var selectedCityData: CityDataBean? = null

    private var viewLine: View? = null
    private var historyContainer: View? = null
    private var usePosition: Int = 0 //位置来源：1-通过H5调用选址页面

    init {
        View.inflate(context, R.layout.work_search_address_view, this)

        tvCurrentCity = findViewById(R.id.tv_current_city)
        tvCurrentCity?.setOnClickListener {
            showCitySelectorDialog()
        }

        llSearchAddress = findViewById(R.id.ll_search_address)
        // Runs before any outer EditText is attached, so at this point only the sheet is hidden
        // and the request counter bumped.
        hide() //初始化默认是隐藏

        //输入框搜索相关
        initSearchEditTextContainer()

        //地址列表相关
        initRefreshLayoutContainer()
    }

    /**
     * The keyword always comes from the outer EditText, even in the built-in container's search
     * action; with no outer field it is "" and no search runs.
     */
    private fun getMSearchKeyWord() = outerEditTextView?.text?.toString() ?: ""

    /**
     * Dismisses the dialog, cancels a pending debounced search and drops both callbacks, so
     * nothing fires into a detached view.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        mCitySelectorDialog?.dismiss()
        removeCallbacks(poiRunnable)
        selectedCityCodes.clear()
        this.selectorCallback = null
        this.selectorCityCallback = null
    }

    fun hide() {
        llSearchAddress?.let {
            KeyboardUtils.hideKeyboard(it)
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_HIDDEN
            visible(false)
        }
        outerEditTextView?.let {
            it.setText("")
            it.isFocusable = false
            it.isFocusableInTouchMode = false
        }
        removeCallbacks(poiRunnable)
        // Bumping the counter makes any in-flight Inputtips reply fail the id check in
        // startPoiSearch, so a late reply cannot refill the hidden list.
        mTipsRequestId++
    }

    /**
     * Reverses hide: clears the text and makes the outer field focusable again.
     */
    fun show() {
        llSearchAddress?.let {
            visible(true)
            BottomSheetBehavior.from(it).state = BottomSheetBehavior.STATE_EXPANDED
        }

        outerEditTextView?.let {
            it.setText("")
            it.isFocusable = true
            it.isFocusableInTouchMode = true
        }
    }

    /**
     *
     * 选择城市对话框
     */
    private fun showCitySelectorDialog() {
        // The dialog is built once and reused: three list levels, district items shown, and the
        // three listed regions not selectable.
        if (null == mCitySelectorDialog) {
            mCitySelectorDialog = CitySelectorDialog(context)
            mCitySelectorDialog?.configCitySelectorParams(
                CitySelectorParams.Builder()
                    .setListLevel(3)
                    // 是否显示市下面行政区
                    .setShowAllDistrictItem(true)
                    .setDisableSelectionCitys(
                        mutableListOf(
                            "香港", "澳门", "台湾"
                        )
                    ).build()
            )
        }

        mCitySelectorDialog?.showCitySelector(object : ICitySelectorListener {
            // Returns a copy, so the dialog cannot change selectedCityCodes directly.
            override fun lastSelectedCityCodes(): MutableList<String> {
                val lastCodes = mutableListOf<String>()
                lastCodes.addAll(selectedCityCodes)
                return lastCodes
            }

            override fun configReachedSelectorMaxNumTips() {
            }

            // Only the first selected city is used. On an empty list the codes stay cleared and
            // the dialog is still dismissed.
            override fun selectedCityDataList(cityDataList: List<CityDataBean>) {
                selectedCityCodes.clear()
                if (cityDataList.isNotEmpty()) {
                    val cityData = cityDataList[0]
                    selectedCityCodes.add(cityData.code)
                    selectedCityData = cityData
                    searchCityData(cityData.name, cityData.fullName)
                }
                mCitySelectorDialog?.dismiss()
            }
        })
        mCitySelectorDialog?.show()
    }

    /**
     * Skips everything when the label already contains the name: a label of "杭州市" and a name of
     * "杭州" leave the city and the results unchanged. Otherwise it updates the label and both
     * names, and searches again if a keyword is present.
     */
    private fun searchCityData(cityName: String?, fullCityName: String?) {
        cityName?.let {
            if (tvCurrentCity?.text?.contains(it) != true) {
                tvCurrentCity?.text = cityName
                tvCurrentCity?.setEllipsizeEnd(6)
                this.cityName = cityName
                this.fullCityName = fullCityName
                if (getMSearchKeyWord().isNotEmpty()) {
                    startPoiSearch(getMSearchKeyWord(), cityName)
                }
            }
        }
    }

    //输入框
    private fun initSearchEditTextContainer() {
        searchAddressContainer = findViewById(R.id.search_address_container)
        // Cancel hides the sheet, clears the container's text and reports the selected city
        // through returnCityData.
        searchAddressContainer?.setOnSearchCancelClickListener {
            hide()
            searchAddressContainer?.clearEditText()
            returnCityData()
        }
        searchAddressContainer?.setOnTextChangedListener(SearchTextChangedListener(searchAddressContainer, this))

        searchAddressContainer?.editText?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        searchAddressContainer?.editText?.filters = arrayOf(InputFilter.LengthFilter(32))
        // Returning false lets the editor's default action handling continue after the search
        // starts.
        searchAddressContainer?.editText?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mPageNum = 1
                mAddressSelectorAdapter?.setSearchKey(getMSearchKeyWord())
                if (!TextUtils.isEmpty(getMSearchKeyWord()) && !TextUtils.isEmpty(cityName)) {
                    startPoiSearch(getMSearchKeyWord(), cityName)
                }
            }
            return@setOnEditorActionListener false
        }
    }

    //地址列表
    private fun initRefreshLayoutContainer() {
        viewLine = findViewById(R.id.view_line)
        mAddressSelectorAdapter = AddressSelectorAdapter(context)
        refreshAddressContainer = findViewById(R.id.refresh_address_container)
        refreshAddressContainer?.setEmptyView(R.layout.work_search_empty_view)
        // The list starts on the empty view, with pull-to-refresh and load-more both off.
        refreshAddressContainer?.showEmptyView()
        refreshAddressContainer?.refreshLayout?.setEnableRefresh(false)
        refreshAddressContainer?.refreshLayout?.setEnableLoadMore(false)
        refreshAddressContainer?.bindAdapter(mAddressSelectorAdapter)
        // Increments mPageNum and repeats the search, but only while the outer keyword is
        // non-empty.
        refreshAddressContainer?.addOnLoadMoreListener {
            if (getMSearchKeyWord().isNotEmpty()) {
                mPageNum++
                startPoiSearch(getMSearchKeyWord(), cityName)
            }
        }
        refreshAddressContainer?.recyclerView?.let {
            it.addOnItemTouchListener(RefreshItemClickListener(it, this))
        }
    }

    //最近搜索
    private fun initHistoryViewContainer() {
        // H5 callers get no history list and no clear button wiring.
        if (fromH5()) return

        mAddressSelectorHistoryAdapter = AddressSelectorHistoryAdapter()
        findViewById<RecyclerView?>(R.id.rv_history)?.let {
            it.layoutManager = LinearLayoutManager(it.context)
            it.adapter = mAddressSelectorHistoryAdapter
            it.addOnItemTouchListener(HistoryItemClickListener(it, this))
        }

        historyContainer = findViewById(R.id.history_container)
        //清除历史
        findViewById<View?>(R.id.ll_clear_history)?.setOnClickListener {
            // Empties both the adapter and the stored history, then shows the result list in place
            // of the history.
            mAddressSelectorHistoryAdapter?.setNewDataList(mutableListOf())
            mRepo.clearHistoryData()
            showOrHideRefreshAddressContainer(true)
            JgjCommonToast.instance().showShortToast(context, "清除成功", 1)
        }
    }

    /**
     * Reads the keyword and city when it runs, not when it was posted, so after a burst of typing
     * only the latest text is searched; it does nothing without both a keyword and a city name.
     */
    private val poiRunnable = Runnable {
        val keyWork = getMSearchKeyWord()
        val city = cityName
        if (keyWork.isNotEmpty() && !city.isNullOrEmpty()) {
            mPageNum = 1
            mAddressSelectorAdapter?.setSearchKey(getMSearchKeyWord())
            startPoiSearch(getMSearchKeyWord(), city)
        }
    }

    /**
     * Must be called for typing to trigger searches, because the text watcher and the IME action
     * are attached to this field only.
     */
    fun setOuterEditTextView(outerEditTextView: EditText) {
        this.outerEditTextView = outerEditTextView
        initOuterEditTextView()
    }

    /**
     * Returns without changes while the view is GONE. Unlike the dialog path, it does not update
     * selectedCityData.
     */
    fun setSelectedCityData(cityDataBean: CityDataBean) {
        if (visibility == View.GONE) return

        selectedCityCodes.clear()
        selectedCityCodes.add(cityDataBean.code)
        searchCityData(cityDataBean.name, cityDataBean.fullName)
    }

    /**
     *
     * @param usePosition  位置来源：1-通过H5调用选址页面
     * @param latitude 纬度
     * @param longitude 经度
     * @param cityName 城市名
     * @param cityCode 城市编码
     * @param selectorCallback 选中回调
     */
    fun setData(
        usePosition: Int,
        latitude: Double,
        longitude: Double,
        cityName: String?,
        cityCode: String?,
        selectorCallback: (cityCode: String, searchAddressBean: SearchAddressBean) -> Unit
    ) {
        this.usePosition = usePosition
        this.latitude = latitude
        this.longitude = longitude
        this.cityCode = cityCode
        this.cityName = cityName
        this.selectorCallback = selectorCallback

        // Without a code, the label shows cityName as given. With a code, that code becomes the
        // only selected code and the label shows the name CityDataRepo looks up for it.
        tvCurrentCity?.text = if (TextUtils.isEmpty(cityCode)) {
            cityName
        } else {
            selectedCityCodes.clear()
            selectedCityCodes.add(cityCode!!)
            CityDataRepo.getCityName(cityCode)
        }

        tvCurrentCity?.setEllipsizeEnd(6)
        // The result list stays hidden until the first search reveals it.
        showOrHideRefreshAddressContainer(false)
    }

    fun setSelectorCityCallback(selectorCityCallback: (cityDataBean: CityDataBean?) -> Unit) {
        this.selectorCityCallback = selectorCityCallback
    }

    private fun showOrHideViewLine() {
    }

    private fun showOrHideRefreshAddressContainer(show: Boolean) {
        refreshAddressContainer?.visible(show)
        showOrHideViewLine()
    }

    //POI搜索
    private fun startPoiSearch(keyWork: String, currentSearchCity: String?) {
        // Reveals the result list the first time a search runs after setData hid it.
        if (refreshAddressContainer != null && refreshAddressContainer!!.visibility == View.GONE) {
            showOrHideRefreshAddressContainer(true)
        }
        val searchCity = getSearchCityName(currentSearchCity)
        val inputquery = InputtipsQuery(keyWork, searchCity)
        // cityLimit keeps suggestions inside searchCity instead of allowing other cities.
        inputquery.cityLimit = true
        val inputTips = Inputtips(context, inputquery)
        // Each request captures a fresh id, and only a reply whose id still matches reaches
        // onGetInputtips. For example, typing "a" then "ab" sends ids 3 and 4; if reply 3 arrives
        // last, the counter is already 4 and it is dropped.
        val requestId = ++mTipsRequestId
        inputTips.setInputtipsListener { tips, code ->
            if (requestId == mTipsRequestId) onGetInputtips(tips, code)
        }
        inputTips.requestInputtipsAsyn()
    }

    /**
     * Returns the city name sent to Inputtips and, as a side effect, sets mSearchCity and
     * mSearchProvince for the items built from the reply. A selected code wins over the names; the
     * passed or full name is used only when no code exists.
     */
    private fun getSearchCityName(cityName: String?): String {
        var currentSearchCity = cityName
        if (!fullCityName.isNullOrEmpty()) {
            currentSearchCity = fullCityName
        }

        val searchCode = if (selectedCityCodes.isNotEmpty()) {
            selectedCityCodes[0]
        } else {
            selectedCityData?.code
        }

        if (!searchCode.isNullOrEmpty()) {
            val city = CityDataRepo.getCityByCityCode(searchCode)
            val parentCode = city?.parentCode
            val cityName = city?.name

            // A special city, or a code whose parent is a province (a city-level code), searches
            // under its own full name.
            if (CityUtils.isSpecialCity(cityName) || CityUtils.isProvince(parentCode)) {
                //直辖市、其他特殊区域及省
                if (CityUtils.isSpecialCity(cityName)) {
                    mSearchCity = city?.fullName
                    // For a special administrative region the province is empty and the city name
                    // gets a suffix. For the other special cities the province equals the city.
                    mSearchProvince = if (CityUtils.isSpecialAdministrativeRegion(cityName)) {
                        mSearchCity = cityName + if (cityName == "台湾") "省" else "特别行政区"
                        ""
                    } else mSearchCity
                } else {
                    mSearchCity = city?.fullName
                    mSearchProvince = (CityDataRepo.getCityByCityCode(parentCode))?.fullName
                }
                currentSearchCity = mSearchCity
            } else {
                //普通城市--普通城市还是有parentCode（即父级code）的
                val parentCity = CityDataRepo.getCityByCityCode(parentCode)
                mSearchCity = parentCity?.fullName
                mSearchProvince = CityDataRepo.getCityByCityCode(parentCity?.parentCode)?.fullName
                currentSearchCity = mSearchCity
            }
        } else {
            // With no code, the passed or full name is searched as is, and the province is looked
            // up from that name's parent when it has a code.
            mSearchCity = currentSearchCity
            mSearchProvince = null
            //标准数据中没有校验到该city--直辖市没有校验到则设置为当前城市
            if (!currentSearchCity.isNullOrEmpty()) {
                val code = CityDataRepo.getCityCode(currentSearchCity)
                if (code.isNotEmpty()) {
                    val city = CityDataRepo.getCityByCityCode(code)
                    mSearchProvince = if (CityUtils.isSpecialCity(city?.name)) {
                        city?.fullName
                    } else {
                        CityDataRepo.getCityByCityCode(city?.parentCode)?.fullName
                    }
                }
            }
        }

        // Falls back to an empty string when no name could be resolved.
        return currentSearchCity ?: ""
    }

    private var mSearchCity: String? = null
    private var mSearchProvince: String? = null
    /**
     * Only ever increases; searches, hide and an emptied keyword each advance it so that older
     * replies are ignored.
     */
    private var mTipsRequestId = 0

    override fun onGetInputtips(tips: MutableList<Tip>?, code: Int) {
        val data = mutableListOf<SearchAddressBean>()
        // Any other code leaves data empty, and the empty list still replaces what was shown.
        if (code == 1000) {// 正确返回
            // Tips without a point are dropped, since distance and latLonPoint both need one.
            tips?.filter { it.point != null }?.forEach { tip ->
                data.add(getSearchAddressBean(tip))
            }

            // Sorts by ascending distance. When no reference coordinates were set, every distance
            // is 0 and the stable sort keeps the service's order.
            if (data.size > 1) data.sortWith { o1, o2 -> o1.distance.compareTo(o2.distance) }
        }
        refreshAddressContainer?.setData(data, true)
        showOrHideViewLine()
    }

    private fun getSearchAddressBean(tip: Tip): SearchAddressBean {
        val distance = if (latitude > 0 && longitude > 0) {
            AMapUtils.calculateLineDistance(
                LatLng(tip.point.latitude, tip.point.longitude),
                LatLng(latitude, longitude)
            ).toInt()
        } else {
            0
        }

        val district = tip.district

        return SearchAddressBean().apply {
            title = tip.name
            provinceName = mSearchProvince
            cityName = mSearchCity
            // Removes the region prefix from the district. With province and city both "北京市",
            // "北京市朝阳区" becomes "朝阳区". With "浙江省" and "杭州市", the first occurrence of "浙江省杭州市" is
            // removed from "浙江省杭州市西湖区", leaving "西湖区". Without a match, the district is kept
            // unchanged.
            adName = if (mSearchProvince == mSearchCity) {
                district.replaceFirst(mSearchProvince ?: "", "")
            } else {
                district.replaceFirst(mSearchProvince + mSearchCity, "")
            }
            this.district = district
            address = tip.address
            latLonPoint = tip.point
            this.distance = distance
        }
    }

    private fun fromH5(): Boolean = usePosition == 1

    private fun initOuterEditTextView() {
        outerEditTextView?.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // An emptied field invalidates pending replies and clears the list. A pending runnable
            // is left queued but does nothing, because it checks for an empty keyword. Non-empty
            // text restarts the 500 ms timer, so a search runs only after typing pauses.
            override fun afterTextChanged(s: Editable?) {
                if (getMSearchKeyWord().isEmpty()) {
                    mTipsRequestId++
                    mPageNum = 1
                    refreshAddressContainer?.setRefreshData(mutableListOf())
                    refreshAddressContainer?.refreshLayout?.setEnableLoadMore(false)
                    showOrHideViewLine()
                } else {
                    removeCallbacks(poiRunnable)
                    postDelayed(poiRunnable, 500)
                }
            }
        })

        outerEditTextView?.imeOptions = EditorInfo.IME_ACTION_SEARCH
        outerEditTextView?.filters = arrayOf(InputFilter.LengthFilter(32))
        outerEditTextView?.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                mPageNum = 1
                mAddressSelectorAdapter?.setSearchKey(getMSearchKeyWord())
                if (!TextUtils.isEmpty(getMSearchKeyWord()) && !TextUtils.isEmpty(cityName)) {
                    startPoiSearch(getMSearchKeyWord(), cityName)
                }
            }
            return@setOnEditorActionListener false
        }
    }

    /**
     * For non-H5 callers, items whose province is a special administrative region are refused with
     * a toast and no callback; accepted items are stored in history first.
     */
    internal fun clickItemCallback(selectedCityCode: String, itemData: SearchAddressBean) {
        if (!fromH5()) {
            if (CityUtils.isSpecialAdministrativeRegion(itemData.provinceName)) {
                JgjCommonToast.instance().showShortToast(context, R.string.common_no_service_in_area, -3)
                return
            }
            mRepo.storeHistoryData(itemData)
        }
        selectorCallback?.invoke(selectedCityCode, itemData)
        hide()
        searchAddressContainer?.clearEditText()
        returnCityData()
    }

    /**
     * Reports the dialog-selected city and then clears it, so the next report sends null unless a
     * city is picked again.
     */
    private fun returnCityData() {
        selectorCityCallback?.invoke(selectedCityData)
        selectedCityData = null
    }

    /**
     * The result list is shown only when there is no history; otherwise the history list gets the
     * stored items.
     */
    private fun showSearchHistoryData() {
        if (fromH5()) return
        val data = mRepo.getHistoryData()
        showOrHideRefreshAddressContainer(data.isEmpty())
        if (data.isNotEmpty()) {
            mAddressSelectorHistoryAdapter?.setNewDataList(data)
        }
    }

    companion object {
        private const val TAG = "WorkSearchAddressView"
    }

}
