/*
 * Base for the city selector modes: it wires the province, city and district RecyclerViews, the
 * search box and the tag flow of chosen cities to shared selection state, and subclasses decide
 * what each click does. Call bindParentView first, because it sets mContext and mParentView. Then
 * the host supplies parameters, the city tree through setAllCityDataList, and a listener whose
 * last codes become mHistorySelectedCityCodes. initCitySelectorData resets and re-marks the
 * isSelected flags from those codes and collects the chosen entries into mSelectedItemList. It
 * sorts them and posts bindAdapterData, which fills the tags and the three lists.
 */
package com.jz.common.city.stragety

import android.annotation.SuppressLint
import android.content.Context
import android.text.Editable
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import androidx.annotation.CallSuper
import androidx.core.content.ContextCompat
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.tools.interfimpl.JgjTextWatcher
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.R
import com.jz.common.city.CitySelectorParams
import com.jz.common.city.CityUtils
import com.jz.common.city.ICitySelectorListener
import com.jz.common.city.adapter.CitySelectorAdapter
import com.jz.common.city.adapter.DistractSelectorAdapter
import com.jz.common.city.adapter.ProvinceSelectorAdapter
import com.jz.common.city.adapter.SearchCityAdapter
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.bean.SearchCityDataBean
import com.jz.scaffold.edittext.CommonSearchEditTextContainer
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.setOnItemClickListener
import com.jz.scaffold.tagflow.ITagFlowListener
import com.jz.scaffold.tagflow.TagFlowLayout
import com.jz.scaffold.tintFirstTarget
import com.jz.scaffold.visible
import java.util.concurrent.CopyOnWriteArrayList

abstract class AbstractSelectorMode : ISelectorMode {
    /**
     * Set only in bindParentView, so any toast, tag view or colour lookup made before that call
     * throws UninitializedPropertyAccessException.
     */
    lateinit var mContext: Context

    //配置tagFlowView【数据】的回调监听
    var mCitySelectorListener: ICitySelectorListener? = null
        /**
         * Assigned only in addOnCitySelectorListener and set back to null in onDetachedFromWindow.
         */
        private set

    //配置的一些参数
    val mSelectorParamsHelper = CitySelectorParamsHelper()
    /**
     * 全部城市数据
     */
    private val mAllCityDataList = CopyOnWriteArrayList<CityDataBean>()
    /**
     * Each list view and its adapter are captured in the matching bind method by casting the
     * adapter already set on the view. If the view or adapter is null, the field stays null and
     * later calls on it do nothing.
     */
    var mCityRv: RecyclerView? = null
        private set
    var mProvinceAdapter: ProvinceSelectorAdapter? = null
        private set
    var mProvinceRv: RecyclerView? = null
        private set
    var mCityAdapter: CitySelectorAdapter? = null
        private set
    var mDistractAdapter: DistractSelectorAdapter? = null
        private set
    var mDistrictRv: RecyclerView? = null
        private set
    var mTagFlowView: TagFlowLayout? = null
        private set
    /**
     * Needed by runInUIThread and by the bottom-panel lookups; until bindParentView runs, posted
     * work is dropped.
     */
    private var mParentView: View? = null
    var mSearchCityView: CommonSearchEditTextContainer? = null
        private set
    var mSearchCityRv: RecyclerView? = null
        private set
    var mSearchCityAdapter: SearchCityAdapter? = null
        private set

    /*
     * 用于：已经选中的条目
     */
    val mSelectedItemList: MutableList<CityDataBean> = mutableListOf()

    /**
     * 历史选中的城市编码
     */
    val mHistorySelectedCityCodes: MutableList<String> = mutableListOf()

    /**
     * 按输入框关键字模糊查询城市
     */
    private val mSearchCityRunnable = Runnable {
        // The keyword is read when the runnable runs, not when it is posted. The callback may come
        // from any thread, so the results are posted back to the view's queue before they reach
        // the adapter.
        fuzzyQuery(mSearchCityView?.mSearchKeyWork) { searchCityList ->
            runInUIThread { mSearchCityAdapter?.setDataList(searchCityList) }
        }
    }

    // 缓存关键字，当页面重新进入后，会自动添加到输入框中
    companion object {
        /**
         * Kept in the companion so the keyword outlives a single selector instance and can be put
         * back into the box on a later focus.
         */
        private var mSearchCityNameCache = ""
        /**
         * The focus listener empties the primary cache after restoring it, so this copy is what
         * refills it on the next focus.
         */
        private var mSearchCityNameCacheBackup = ""

        @JvmStatic
        fun cacheSearchCityName(searchKeyWork: String) {
            // Both fields get the same keyword; an empty keyword therefore clears the backup too.
            mSearchCityNameCache = searchKeyWork
            mSearchCityNameCacheBackup = mSearchCityNameCache
        }
    }

    /**
     * 模版方法模式
     */
    //每个子类实现的业务不一样,单选的只用处理省、市、直辖市逻辑。全国性的点击没有这东西
    abstract fun onProvinceItemClickListener(dataList: List<CityDataBean>, position: Int)

    /**
     * Called for district clicks and also from onAutoSelectedDistrictFirstItem to simulate a click
     * at position 0.
     */
    abstract fun onDistrictItemClickListener(dataList: List<CityDataBean>, position: Int)

    /**
     * The base only filters the click. It returns for disabled items, and for items whose name,
     * full name or code appears in the disabled-selection list it shows a no-service toast and
     * returns. It never selects anything itself.
     */
    open fun onCityItemClickListener(dataList: List<CityDataBean>, position: Int) {
        val itemCityData = dataList[position]
        if (itemCityData.isDisabled()) {
            return
        }
        //当次元素在操作禁选集合里，拦截点击事件
        val disableSelectionCityList = mSelectorParamsHelper.getDisableSelectionCityList()
        // Example: with a disabled list of ["X"], an item whose name, full name or code is "X" is
        // intercepted.
        val element = disableSelectionCityList?.firstOrNull {
            return@firstOrNull it == itemCityData.name || it == itemCityData.fullName
                    || it == itemCityData.code
        }

        // 无法服务的城市点击后拦截提示
        if (element != null) {
            JgjCommonToast.instance().showShortToast(
                mContext, R.string.common_no_service_in_area, -3
            )
            return
        }
    }

    /**
     * Empty hook, called just before a district list reaches the district adapter in
     * bindAdapterData, so subclasses can mark entries as disabled.
     */
    open fun initDistrictListDisableStatus(districtDataList: MutableList<CityDataBean>?) {
    }

    /**
     * Receives the code stored as the tag's View tag, after the tag view has already been removed
     * from the flow layout.
     */
    open fun onItemTagFlowViewClickListener(cityCode: String) {

    }

    /**
     * Called after the keyboard is hidden, with the adapter position of the tapped search result.
     */
    open fun onSearchCityItemClickListener(position: Int) {

    }

    /**
     * Auto-clicks the district only when the district list has exactly one entry, that entry has
     * the same code as the given item, and it is either unselected or the mode is "single".
     */
    open fun onAutoSelectedDistrictFirstItem(itemCityData: CityDataBean) {
        val adapterData = mDistractAdapter?.getDataList() ?: return
        if (adapterData.size == 1) {
            val districtCityData = adapterData[0]
            // Example: a city whose only district shares its code and is not yet selected triggers
            // onDistrictItemClickListener(list, 0).
            if (districtCityData.getCode() == itemCityData.getCode() &&
                (!districtCityData.isSelected() || sourceName() == "single")) {
                onDistrictItemClickListener(adapterData, 0)
            }
        }
    }

    /**
     * Empty default: the callback is never invoked, so the search results stay unchanged unless a
     * subclass overrides this.
     */
    open fun fuzzyQuery(searchCityName: String?, callback: ((MutableList<SearchCityDataBean>) -> Unit)) {
    }

    /**
     * Clears the shared lists and drops a pending search so it cannot run after detach. The
     * companion keyword cache and the parameter helper are left as they are.
     */
    @CallSuper
    override fun onDetachedFromWindow() {
        mCitySelectorListener = null
        mSelectedItemList.clear()
        mHistorySelectedCityCodes.clear()
        mAllCityDataList.clear()
        // Removes only the copy of the runnable still waiting in the search view's queue; a query
        // that has already started still delivers its results.
        mSearchCityView?.removeCallbacks(mSearchCityRunnable)
        SelectorModeHelper.release(mContext)
    }

    /**
     * The same helper instance is handed to SelectorModeHelper, so later changes to it are seen
     * there too.
     */
    @CallSuper
    override fun initParamsConfig(citySelectorParams: CitySelectorParams?) {
        mSelectorParamsHelper.initParamsConfig(citySelectorParams)

        //保存配置项对比，以后可以考虑优化
        SelectorModeHelper.setCitySelectorParamsHelper(mSelectorParamsHelper)
    }

    /**
     * Replaces the contents but keeps the same list object. The beans inside are shared and get
     * their isSelected flags rewritten by initCitySelectorData.
     */
    override fun setAllCityDataList(cityDataList: MutableList<CityDataBean>) {
        mAllCityDataList.clear()
        mAllCityDataList.addAll(cityDataList)
    }

    /**
     * Returns the live list itself, not a copy.
     */
    override fun getAllCityDataList(): CopyOnWriteArrayList<CityDataBean> {
        return mAllCityDataList
    }

    /**
     * Must run before the other bind methods and before any method that uses mContext.
     */
    @CallSuper
    override fun bindParentView(parentView: View) {
        mContext = parentView.context
        mParentView = parentView
        // Currently an empty private method.
        initBottomActionView()
    }

    @CallSuper
    override fun bindTagFlowView(tagFlowView: TagFlowLayout?) {
        // Removes any tag views left from an earlier binding before the listener is attached.
        mTagFlowView = tagFlowView
        mTagFlowView?.removeAllViews()
        mTagFlowView?.setOnTagFlowListener(object : ITagFlowListener {
            override fun onViewVisible(isVisible: Boolean) {
                // In single mode the bottom panel is never toggled; otherwise it follows whether
                // the tag flow has tags.
                if (sourceName() != "single") {
                    val bottomLayout = mParentView?.findViewById<View>(R.id.cl_selected_city_panel)
                    bottomLayout?.visible(isVisible)
                }
            }

            // Example: 3 tags with a maximum of 10 gives "已选：3/10" with the first "3" tinted.
            // Because the current count comes first in the text, the tint lands on it.
            @SuppressLint("SetTextI18n")
            override fun onChildViewCountChange(childCount: Int) {
                //单选的时候，不存在查看已选城市，个数等相关信息
                if (sourceName() == "single") {
                    return
                }

                //更新已选数量文本
                val maxSelectorNum = mSelectorParamsHelper.getMaxSelectorNum()
                //文本着色
                setBottomActionSecondaryTitle(maxSelectorNum, childCount)
            }
        })
    }

    /**
     * 绑定搜索输入框
     */
    @SuppressLint("ClickableViewAccessibility")
    @CallSuper
    override fun bindSearchCityView(searchCityView: CommonSearchEditTextContainer?, searchCityRv: RecyclerView?) {
        // Stored even when null, so showVoiceRecognizerDialog and the detach cleanup see whichever
        // view was bound last.
        mSearchCityView = searchCityView
        // 配置参数，赋值确认
        if (searchCityView != null) {
            // One parameter controls both the box's visibility and the voice-input button.
            val isShowSearchCityView = mSelectorParamsHelper.getShowSearchCityView()
            searchCityView.visible(isShowSearchCityView)
            searchCityView.setVoiceInputViewVisible(isShowSearchCityView)
            // Focus shows the cancel button; losing focus hides it and the keyboard.
            searchCityView.editText?.setOnFocusChangeListener { view, hasFocus ->
                searchCityView.setSearchCancelViewVisible(hasFocus)
                if (hasFocus) {
                    // 编辑框获得焦点、动效及展示文本
                    if (mSelectorParamsHelper.getCacheSearchCityKeyword()) {
                        // If the primary cache is empty, it is refilled from the backup. Because
                        // the backup is never emptied here, every focus with caching on can put
                        // the keyword back.
                        if (mSearchCityNameCache.isEmpty()) {
                            // 系统缓存会在两次监听回调间隔时间去除，需要备份
                            mSearchCityNameCache = mSearchCityNameCacheBackup
                        }
                        if (mSearchCityNameCache.isNotEmpty()) {
                            // 页面重新的时候，添加为输入内容、
                            searchCityView.editText?.setText(mSearchCityNameCache)
                            // 将光标移至文字末尾
                            searchCityView.editText?.setSelection(searchCityView.mSearchKeyWork.length)
                            // Emptied after use so the primary holds nothing until the next focus
                            // refills it.
                            mSearchCityNameCache = ""
                        }
                    }
                    // The keyboard is shown on every focus, whether or not caching is enabled.
                    KeyboardUtils.showKeyboard(searchCityView.editText, false)
                } else {
                    KeyboardUtils.hideKeyboard(searchCityView)
                }
            }
            // 禁止搜索输入框换行
            searchCityView.editText?.setOnKeyListener { _, keyCode, _ ->
                return@setOnKeyListener keyCode == KeyEvent.KEYCODE_ENTER
            }

            // 编辑框取消
            searchCityView.setOnSearchCancelClickListener {
                // The keyword is saved before the box is cleared, so the next focus can restore
                // it.
                if (mSelectorParamsHelper.getCacheSearchCityKeyword()) {
                    // 清空不做保存
                    cacheSearchCityName(searchCityView.mSearchKeyWork)
                }
                // Clearing the text triggers afterTextChanged with empty text, which hides the
                // results list.
                searchCityView.clearEditText()
                searchCityView.editText?.clearFocus()
                // 取消按钮消失
                searchCityView.setSearchCancelViewVisible(false)
            }

            // 编辑框文字监听回调
            searchCityView.setOnTextChangedListener(object : JgjTextWatcher() {
                override fun afterTextChanged(s: Editable?) {
                    // Any queued query is removed first, so one cycle of typing leaves at most one
                    // pending search, and it uses the newest text.
                    searchCityView.removeCallbacks(mSearchCityRunnable)
                    // Empty or null text hides the result list and queues nothing.
                    val hasKeyword = !s.isNullOrEmpty()
                    searchCityRv?.visible(hasKeyword)
                    if (hasKeyword) {
                        searchCityView.post(mSearchCityRunnable)
                    }
                }
            })
            // 点击语音搜索
            searchCityView.setOnVoiceInputClickListener { showVoiceRecognizerDialog() }
        }

        // 绑定结果展示列表
        mSearchCityRv = searchCityRv
        // The cast needs the view's adapter to be a SearchCityAdapter or null; any other adapter
        // type throws ClassCastException.
        mSearchCityAdapter = mSearchCityRv?.adapter as SearchCityAdapter?
        //  添加事件拦截器
        searchCityRv?.setOnItemClickListener { position ->
            searchCityView?.let { KeyboardUtils.hideKeyboard(it) }
            // The keyboard is hidden before the subclass handles the result click.
            onSearchCityItemClickListener(position)
        }
    }

    /**
     * 绑定省级RecyclerView
     */
    @CallSuper
    override fun bindProvinceRv(provinceRv: RecyclerView?) {
        // Same binding pattern as the city and district lists: capture the view, cast its adapter,
        // pass the source, and route clicks to the subclass.
        mProvinceRv = provinceRv
        mProvinceAdapter = mProvinceRv?.adapter as ProvinceSelectorAdapter?
        mProvinceAdapter?.setSelectorSource(mSelectorParamsHelper.getSource())

        // 添加事件拦截器
        provinceRv?.setOnItemClickListener { position ->
            val dataList = mProvinceAdapter?.getDataList() ?: return@setOnItemClickListener
            // Clicks are ignored when the adapter has no data list.
            onProvinceItemClickListener(dataList, position)
        }
    }

    /**
     * 绑定市级RecyclerView
     */
    @CallSuper
    override fun bindCityRv(cityRv: RecyclerView?) {
        mCityRv = cityRv
        // The cast needs a CitySelectorAdapter or null.
        mCityAdapter = mCityRv?.adapter as CitySelectorAdapter?
        mCityAdapter?.setSelectorSource(mSelectorParamsHelper.getSource())
        // 添加事件拦截器
        cityRv?.setOnItemClickListener { position ->
            val dataList = mCityAdapter?.getDataList() ?: return@setOnItemClickListener
            // Goes through the overridable onCityItemClickListener, whose base version only
            // filters disabled cities.
            onCityItemClickListener(dataList, position)
        }
    }

    /**
     * 绑定区县级RecyclerView
     */
    @CallSuper
    override fun bindDistrictRv(districtRv: RecyclerView?) {
        mDistrictRv = districtRv
        mDistractAdapter = mDistrictRv?.adapter as DistractSelectorAdapter?
        mDistractAdapter?.setSelectorSource(mSelectorParamsHelper.getSource())
        // The district adapter is told whether the mode is "single".
        mDistractAdapter?.setSingleModel(sourceName() == "single")
        // 添加事件拦截器
        districtRv?.setOnItemClickListener { position ->
            val dataList = mDistractAdapter?.getDataList() ?: return@setOnItemClickListener
            // The adapter's current list is passed along, so the position always refers to what
            // the district column shows.
            onDistrictItemClickListener(dataList, position)
        }
    }

    /**
     * Call this before initCitySelectorData, because that method reads the history codes set here.
     */
    @CallSuper
    override fun addOnCitySelectorListener(citySelectorListener: ICitySelectorListener?) {
        // The selection from any previous session is always dropped.
        mSelectedItemList.clear()
        // History is replaced only when the listener has non-empty codes. Otherwise the old
        // history codes stay and only the tag views are cleared.
        if (!citySelectorListener?.lastSelectedCityCodes().isNullOrEmpty()) {
            mHistorySelectedCityCodes.clear()
            mHistorySelectedCityCodes.addAll(citySelectorListener?.lastSelectedCityCodes()!!)
        } else {
            //每次进来都清空一次顶部tagFlow
            mTagFlowView?.removeAllViews()
        }
        // May be null, in which case the else branch runs and any earlier history is kept.
        mCitySelectorListener = citySelectorListener
    }

    /**
     * Only the list is emptied; the tag views and the isSelected flags on the beans are left as
     * they are.
     */
    override fun clearAllSelectedCityData() {
        mSelectedItemList.clear()
    }

    /**
     * 初始化数据
     */
    @CallSuper
    override fun initCitySelectorData() {
        //step 1
        if (mAllCityDataList.isEmpty()) {
            // Without data nothing is reset or posted, and the lists keep what they showed before.
            return
        }
        // 若历史选择不为空，按照历史选择进行设置
        if (mHistorySelectedCityCodes.isNotEmpty()) {
            // Three-level mode matches both city and district codes. The two-level branch below
            // maps a district match to its parent city.
            if (mSelectorParamsHelper.getShowListLevel() == 3) {
                // 区分是否找到匹配项：市
                var findAreaParent = false
                // Every province and city flag is reset first. Only the first province that holds
                // a match gets isSelected = true; later matches in other provinces are added to
                // mSelectedItemList without flagging their province.
                for (itemProvinceCityData in mAllCityDataList) {
                    // 全匹配：省、区、镇
                    itemProvinceCityData.isSelected = false
                    for (itemCityData in itemProvinceCityData.getList() ?: emptyList()) {
                        itemCityData.isSelected = false
                        // Once this block is entered for a city, all of that city's districts are
                        // still checked even after a match sets findAreaParent. Later cities go to
                        // the else branch.
                        if (!findAreaParent) {
                            // Example: history ["A1","B2"], with A1 in province A and B2 in
                            // province B. A and A1 are flagged; B2 is only collected.
                            if (mHistorySelectedCityCodes.contains(itemCityData.getCode())) {
                                itemProvinceCityData.isSelected = true
                                itemCityData.isSelected = true
                                findAreaParent = true
                                addSelectedItemData(itemCityData)
                            }
                            //这里必须捞取下层子数据并匹配
                            for (district in itemCityData.getList() ?: emptyList()) {
                                // District flags are reset here because this is the only loop that
                                // reaches them.
                                district.isSelected = false
                                if (mHistorySelectedCityCodes.contains(district.getCode())) {
                                    itemProvinceCityData.isSelected = true
                                    itemCityData.isSelected = true
                                    district.isSelected = true
                                    findAreaParent = true
                                    addSelectedItemData(district)
                                }
                            }
                        } else {
                            if (mHistorySelectedCityCodes.contains(itemCityData.getCode())) {
                                // A city matched after the first match is flagged only when it has
                                // no child list; addSelectedItemData applies its own leaf rule.
                                itemCityData.isSelected =  itemCityData.getList() == null
                                addSelectedItemData(itemCityData)
                            }
                            //这里必须捞取下层子数据并匹配
                            for (district in itemCityData.getList() ?: emptyList()) {
                                // Districts matched after the first match are collected but their
                                // flags stay false.
                                district.isSelected = false
                                if (mHistorySelectedCityCodes.contains(district.getCode())) {
                                    addSelectedItemData(district)
                                }
                            }
                        }
                    }
                }
            } else {
                // 区分是否找到匹配项：市
                var findAreaParent = false
                // Two-level mode: districts are not flagged or collected. A matching district only
                // causes its parent city to be flagged and added.
                for (itemProvinceCityData in mAllCityDataList) {
                    // 全匹配：省、区
                    itemProvinceCityData.isSelected = false
                    for (itemCityData in itemProvinceCityData.getList() ?: emptyList()) {
                        itemCityData.isSelected = false
                        if (!findAreaParent) {
                            // A direct city-code match counts first; otherwise a city whose child
                            // list holds a history code is treated as matched.
                            if (mHistorySelectedCityCodes.contains(itemCityData.getCode())) {
                                itemProvinceCityData.isSelected = true
                                itemCityData.isSelected = true
                                findAreaParent = true
                                addSelectedItemData(itemCityData)
                            } else {
                                val findDistrict = itemCityData.getList()?.firstOrNull { e ->
                                    return@firstOrNull mHistorySelectedCityCodes.contains(e.getCode())
                                }
                                // No match in this city, so the loop moves on to the next one.
                                if (findDistrict == null) { // 全匹配 查找失败，继续搜索其他市
                                } else {
                                    itemProvinceCityData.isSelected = true
                                    itemCityData.isSelected = true
                                    findAreaParent = true
                                    // The city is added, not the district. In two-level mode
                                    // addSelectedItemData accepts entries that have children.
                                    addSelectedItemData(itemCityData)
                                }
                            }
                        } else {
                            // After the first match, only direct city-code matches are flagged and
                            // collected.
                            if (mHistorySelectedCityCodes.contains(itemCityData.getCode())) {
                                itemCityData.isSelected = true
                                addSelectedItemData(itemCityData)
                            }
                        }
                    }
                }
            }
        } else {
            //工作完成，仅初始化
            for (itemProvinceCityData in mAllCityDataList) {
                // With no history all flags are cleared, and district flags only in three-level
                // mode. The steps that follow sort the selection and post bindAdapterData to the
                // UI queue.
                itemProvinceCityData.isSelected = false
                for (itemCityData in itemProvinceCityData.getList() ?: emptyList()) {
                    itemCityData.isSelected = false
                    // Two-level data is not descended into, so any district flags under it keep
                    // their previous values.
                    if (mSelectorParamsHelper.getShowListLevel() == 3) {
                        //这里必须捞取下层子数据并匹配
                        for (district in itemCityData.getList() ?: emptyList()) {
                            district.isSelected = false
                        }
                    }
                }
            }
        }
        //step2
        sortSelectedItemList()

        //step3
        //数据更新后，都走这里绑定数据
        runInUIThread(Runnable { bindAdapterData(mAllCityDataList) })
    }

    /**
     * Empty defaults for subclasses to override.
     */
    override fun getBackPressedCityData() {

    }

    override fun getMultipleSelectorCityData() {

    }

    override fun locateCallback(parentCityCode: String, cityCode: String) {

    }

    override fun showVoiceRecognizerDialog() {
        // Returns quietly when no search box with an edit text is bound.
        val searchCityPanelParent = mSearchCityView?.editText ?: return
        KeyboardUtils.hideKeyboard(searchCityPanelParent)
        // The history codes are handed over so the voice popup can work with the current history.
        SelectorModeHelper.showVoicePopup(mContext, mSearchCityView, mHistorySelectedCityCodes)
    }

    /**
     * Filter for entries collected from history.
     */
    private fun addSelectedItemData(cityDataBean: CityDataBean) {
        // Single mode never collects, so no tags are built.
        if (sourceName() == "single") {
            return
        }
        // 非两级时，只添加没有下级数据的条目
        if (mSelectorParamsHelper.getShowListLevel() != 2 &&
            !cityDataBean.getList().isNullOrEmpty()) {
            // Outside two-level mode only leaves are kept. Example: in three-level mode a city
            // with districts is skipped, but its district is added.
            return
        }
        // Duplicates are not checked here; the same bean is added again if it matches twice.
        mSelectedItemList.add(cityDataBean)
    }

    /**
     * 初始化tagFlowLayout 数据
     */
    private fun initTagFlowViewData() {
        // Single mode shows no tag flow.
        if (sourceName() == "single") {
            return
        }
        // Views are collected and added in one addItems call instead of one at a time.
        val addViewList = mutableListOf<View>()
        // Iterates a copy, so changes to mSelectedItemList during the loop do not affect it.
        for (item in ArrayList(mSelectedItemList)) {
            // Each selected item gets a new view inflated through SelectorModeHelper.
            val itemTagFlowView = SelectorModeHelper.getItemTagFlowView(mContext)
            val selectedCityName  = itemTagFlowView.findViewById<TextView>(R.id.tv_selected_city)
            selectedCityName?.setText(item.getName())
            // The code stored as the View tag is what getSelectedItemIds and the click handler
            // read back.
            itemTagFlowView.setTag(item.getCode())
            addViewList.add(itemTagFlowView)
            // A tap removes the tag by code, then lets the subclass update its own state.
            itemTagFlowView.setOnClickListener {
                val tag = it.tag
                if (tag !is String) {
                    return@setOnClickListener
                }
                mTagFlowView?.removeItem(tag)
                onItemTagFlowViewClickListener(tag)
            }
        }
        //添加布局
        if (addViewList.isNotEmpty()){
            // mutableListOf yields an ArrayList on the JVM, so the cast holds.
            mTagFlowView?.addItems(addViewList as ArrayList<View>)
        }
    }

    /**
     * 初始化三个列表的数据
     */
    private fun bindAdapterData(dataList: MutableList<CityDataBean>) {
        //init查看选中城市tag布局
        initTagFlowViewData()

        //注入选中城市数据
        mProvinceAdapter?.setSelectedCityDataList(mSelectedItemList, false)
        // bindAdapterData first rebuilds the tags, then gives the province and city adapters the
        // same selected list. It then picks a province, a city and a district list to show from
        // the isSelected flags that initCitySelectorData just set.
        mCityAdapter?.setSelectedCityDataList(mSelectedItemList, false)

        // 找出第一个已选择的一级城市
        val selectProvinceData = dataList.firstOrNull { cityData: CityDataBean -> cityData.isSelected }
        // 省级中已选中元素的索引
        var selectProvincePosition = -1
        // Stays -1 when nothing is flagged, which also skips the scroll below.
        if (selectProvinceData != null) {
            // Found again by identity or equality on the list rather than tracked during the
            // search.
            selectProvincePosition = dataList.indexOf(selectProvinceData)
        }

        // 当没有选中的城市，默认选中第一个
        var provinceDataItem = selectProvinceData
        // A fallback province is picked when none is flagged, or when there is no history even if
        // one is flagged.
        if (selectProvinceData == null
            || mHistorySelectedCityCodes.isEmpty()
        ) {
            // With show-all-province and at least two provinces: if the history is exactly one
            // national code, the first entry is picked, otherwise the second.
            if (mSelectorParamsHelper.getShowAllProvince() && dataList.size > 1) {
                // 全国选中逻辑：
                // 历史记录只有全国编码时选中第一项（全国），否则选中第二项，规避第一项为全国
                provinceDataItem = if (mHistorySelectedCityCodes.size == 1 &&
                    (CityUtils.isNational(mHistorySelectedCityCodes[0]))
                ) {
                    // Example: a history of one code for which CityUtils.isNational is true
                    // selects index 0.
                    dataList[0]
                } else {
                    // Any other history, including an empty one, selects index 1.
                    dataList[1]
                }
                // The fallback province is flagged but selectProvincePosition stays -1, so no
                // scroll happens.
                provinceDataItem.isSelected = true
            } else if (dataList.size > 0) {
                // 默认选择第一项
                provinceDataItem = dataList[0]
                // With an empty data list no province is picked, and provinceDataItem stays null.
                provinceDataItem.isSelected = true
            }
        }

        // 省级列表，绑定数据
        mProvinceAdapter?.setDataList(dataList)
        // Scrolls only to a province that was matched from history.
        if (selectProvincePosition != -1) {
            // 滚动到匹配的省级
            mProvinceRv?.scrollToPosition(selectProvincePosition)
        }

        // 省级为全国时，隐藏市级列表
        if (provinceDataItem != null && CityUtils.isNational(provinceDataItem.getCode())) {
            // 设置区级列表数据，存在则匹配，否则是重置数据
            if (sourceName() != "single" && selectProvincePosition != -1) {
                // The district list is refreshed only outside single mode and only when a province
                // was matched.
                mDistractAdapter?.setDataList(provinceDataItem.getList())
            }
            // A national province hides the city column but keeps the district column visible.
            setCityRvViewVisible(false)
            mDistrictRv?.visible(true)
        } else {
            // The city column is shown here, though checkExistDistrictList may post a change that
            // hides it again.
            setCityRvViewVisible(true)
            mDistrictRv?.visible(true)

            // The cities under the chosen province, or null when no province was picked.
            val itemProvinceCityData = provinceDataItem?.list
            // 判断省级下全是镇级时，隐藏
            if (!checkExistDistrictList(itemProvinceCityData)) {
                // 隐藏市级、区级时，这里需要动态屏蔽相关禁选数据
                initDistrictListDisableStatus(itemProvinceCityData)
                // In two-level mode, or when no city has children, the province's children go
                // straight into the district column.
                mDistractAdapter?.setDataList(itemProvinceCityData)
                // Returning here leaves the city adapter holding whatever it had before.
                return
            }

            // Declared only so the default first city can be flagged.
            val selectCityData: CityDataBean?
            // 若未选择时，默认选择第一条
            if (mHistorySelectedCityCodes.isEmpty() && itemProvinceCityData != null) {
                // With no history, the first city is flagged so the search below finds it.
                selectCityData = itemProvinceCityData[0]
                //置选中状态，根据业务来判断走哪个坐标
                selectCityData.isSelected = true
            }
            // The city column is filled even when the list is null or empty.
            mCityAdapter?.setDataList(itemProvinceCityData)
            // No cities, so the district list is not touched.
            if (itemProvinceCityData.isNullOrEmpty()) {
                return
            }

            // 当市级存在数据时，才查找区级数据
            val itemCityDataList = itemProvinceCityData.firstOrNull { cityData: CityDataBean -> cityData.isSelected }?.list
            // Uses the first flagged city's children; they can only be empty when that city has no
            // districts.
            if (!itemCityDataList.isNullOrEmpty()) {
                // Assigned in both branches below.
                var itemDistrictDataList: MutableList<CityDataBean>? = null
                // This lookup's result is not used further.
                val itemDistrictData = itemCityDataList.firstOrNull { itemCityData: CityDataBean -> itemCityData.isSelected }
                // 当无历史选择时，默认选择第一条，也有可能是全部 单选的时候不适用
                itemDistrictDataList = if (mHistorySelectedCityCodes.isEmpty()) {
                    // With no history, show-all-city and more than one city, the districts come
                    // from index 1, even though index 0 was the city flagged above.
                    if (mSelectorParamsHelper.getShowAllCity() && itemProvinceCityData.size > 1) {
                        // Example: cities [c0, c1] with show-all-city gives c1's districts.
                        itemProvinceCityData[1].list
                    } else {
                        // Otherwise the first city's districts are shown.
                        itemProvinceCityData[0].list
                    }
                } else {
                    // With history, the districts of the first flagged city are shown.
                    itemCityDataList
                }
                // Subclasses may mark disabled districts before the adapter gets them.
                initDistrictListDisableStatus(itemDistrictDataList)
                mDistractAdapter?.setDataList(itemDistrictDataList)
            } else {
                // Clears the district column when the flagged city has no children.
                mDistractAdapter?.setDataList(null)
            }
        }
    }


    /**
     * The sort order comes from SelectorModeHelper, using the history codes.
     */
    private fun sortSelectedItemList() {
        //排序
        SelectorModeHelper.sortSelectedItemList(mSelectedItemList, mHistorySelectedCityCodes)
    }

    /**
     * Always defers, even on the main thread: the runnable is posted to the parent view and does
     * nothing if no parent is bound.
     */
    fun runInUIThread(runnable: Runnable) {
       mParentView?.post(runnable)
    }

    /**
     * 底部选中城市个数Ui设置
     */
    private fun setBottomActionSecondaryTitle(
        totalNumber: Int,
        currentNumber: Int
    ) {
        // The count comes first, then the configured maximum.
        val title = "已选：$currentNumber/$totalNumber"
        // Only the first occurrence of the count digits is tinted.
        val ssb = title.tintFirstTarget(
            currentNumber.toString(),
            ContextCompat.getColor(
                mContext, R.color.scaffold_fg_dark_1
            )
        )
        // Does nothing when the parent or the count text view is missing.
        mParentView?.findViewById<TextView>(R.id.tv_selected_city_count)?.text = ssb
    }

    /**
     * 判断区县是否存在，
     * 1、城市下的区县
     * 2、省级下的镇级（目前没有，全国性的直辖市数据没有镇级）
     */
    protected fun checkExistDistrictList(cityDataList: MutableList<CityDataBean>?): Boolean {
        // Returns whether the city column is needed, and posts the city column's visibility to
        // match.
        val listLevel: Int = mSelectorParamsHelper.getShowListLevel()

        // 两级的情况下，不处理
        if (listLevel == 2) {
            // Two-level mode always hides the city column and reports false.
            runInUIThread(Runnable { setCityRvViewVisible(false) })
            return false
        }
        // Counts the cities that have a non-empty child list; null input gives null.
        val existDistractCount: Int? = cityDataList?.count { cityData: CityDataBean -> !cityData.getList().isNullOrEmpty() }

        // 根据是否存在区县列表，是否需要显示市级列表
        runInUIThread(Runnable { setCityRvViewVisible(existDistractCount == null || existDistractCount != 0) })

        // Example: three cities with no children gives 0, so false and the column is hidden. A
        // null list gives true.
        return existDistractCount == null || existDistractCount != 0
    }

    /**
     * 当次已选中的城市Id
     */
    protected fun getSelectedItemIds(): MutableList<String> {
        // Reads the codes from the tag views on screen, not from mSelectedItemList, so it reflects
        // tags removed by taps.
        val selectedItemIdList = mutableListOf<String>()
        mTagFlowView?.children?.forEach {
            val any = it.tag
            if (any is String) {
                selectedItemIdList.add(any)
            }
        }
        // Order follows the child order in the tag flow.
        return selectedItemIdList
    }

    /**
     * 显示选中城市已达到上线TOAST
     */
    protected fun showSelectedCityLimitedTips() {
        // Same toast style as the no-service message.
        JgjCommonToast.instance().showShortToast(mContext, "选择城市数量已超出限制", -3)
    }

    /**
     * Called from bindParentView; it does nothing.
     */
    private fun initBottomActionView() {
    }

    /**
     * 手动选中，添加一个view
     */
    abstract fun addOrRemoveTagFlowView(itemData: CityDataBean)

    /**
     * 设置市级列表是否应该隐藏
     */
    protected fun setCityRvViewVisible(isVisible: Boolean) {
        // GONE rather than INVISIBLE, so the hidden column gives its width to the other columns.
        mCityRv?.visibility = if (isVisible) View.VISIBLE else View.GONE
        // The divider follows the city column's visibility.
        mParentView?.findViewById<View>(R.id.view_city_divider)?.visibility = if (isVisible) View.VISIBLE else View.GONE
    }
}
