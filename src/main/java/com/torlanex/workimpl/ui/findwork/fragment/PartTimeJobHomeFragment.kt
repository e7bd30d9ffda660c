/*
 * Runs the part-time job home screen: a header with search, account-record and add-work-type
 * buttons, a KingKong entry list, and a TabLayout tied to a ViewPager2 whose pages are
 * PartTimeJobChildFragment instances. Page 0 is always a recommend entry with id -1, and the
 * user's chosen work types follow it. View-model LiveData is observed in subscribeData: a filter
 * update fills mLastSelectWorkTypeList and rebuilds the pages, and city, nearby-city and sort
 * changes are passed on to every attached child page. Picking work types in the selector runs
 * updateWorkTypeTab, which replaces the list, pushes it to the view model, rebuilds the pages,
 * saves it and updates the card work type. _lastSelectedId is shared by the page rebuild and the
 * tab listener, so a toast appears only when the user moves to a different work type.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findwork.activity.PartTimeJobKingKongActivity
import com.torlanex.workimpl.ui.findwork.adapter.PartTimeJobHomeKingKongAdapter
import com.torlanex.workimpl.ui.findwork.viewmodel.PartTimeJobHomeViewModel
import com.torlanex.workimpl.ui.searchwork.SearchWorkActivity
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.torlanex.workimpl.util.worklist.WorkFilterInfoUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.tools.ThemeUtils
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.GrayViewUtil
import com.jz.common.utils.LoginARouterNavigationUtils
import com.jz.common.utils.RecommendSwitchHelper
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.sp
import com.jz.scaffold.size
import com.jz.scaffold.stroke
import com.jz.scaffold.visible
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tablayout.doOnTabSelected
import com.jz.scaffold.tablayout.doOnTabUnselected
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentPartTimeJobHomeBinding

class PartTimeJobHomeFragment : BasicFragment<PartTimeJobHomeViewModel>(), IPartTimeJobHomeExternal {

    companion object {
        /* 显示在选择工种的 TabItem 最大数量限制 */
        const val TAB_ITEM_MAX = 6
        /* 显示在相关工种的最大数量 */
        const val WORK_TYPE_MAX = 5
    }

    /**
     * Assigned in onCreateView; methods that can run before that (onHiddenChanged, setStatusBar,
     * refreshRecommendTabName) check isInitialized first.
     */
    private lateinit var mViewBinding: WorkFragmentPartTimeJobHomeBinding

    /**
     * Stays true until the first onResume ends, so that first resume skips the red-dot request;
     * initData has just loaded the worker card in onViewCreated.
     */
    private var isFirstResume: Boolean = true

    /**
     * Id of the work type last treated as selected. While it is null, the next tab selection only
     * records an id and shows no toast. bindViewPager2Data overwrites it before it moves the
     * pager, so selections made in code produce no toast.
     */
    private var _lastSelectedId: Long? = null
    /**
     * One-shot flag that is never reset, so the delayed tab re-select in
     * scrollTabLayoutToSelectedTab is scheduled at most once per fragment instance.
     */
    private var isScrollTabLayoutToSelectedTab: Boolean = false
    /**
     * Last scroll state reported by the ViewPager2 callback; onPageSelected reads it to decide
     * whether to log a tab event.
     */
    private var viewPageState:Int?=null

    /** 数据绑定 ViewPager 的 Adapter */
    private val viewPager2Adapter: FindWorkHomeTabFragmentAdapter by lazy(LazyThreadSafetyMode.NONE) { FindWorkHomeTabFragmentAdapter(this) }

    /** 金刚区 Adapter */
    private val mWorkKingKongAdapter: PartTimeJobHomeKingKongAdapter = PartTimeJobHomeKingKongAdapter()

    /** 最终确认选择的工种列表 */
    private val mLastSelectWorkTypeList: MutableList<WorkTypeDto> = mutableListOf()

    override fun createViewModel(): PartTimeJobHomeViewModel {
        return ViewModelProvider(this)[PartTimeJobHomeViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // Inflates from the fragment's own layoutInflater, not the inflater parameter, and does
        // not attach the view to container.
        mViewBinding = WorkFragmentPartTimeJobHomeBinding.inflate(layoutInflater)
        GrayViewUtil.setGray(mViewBinding.root)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        mViewBinding.tvSearchText.text = "搜索"
        // The red-dot request runs on every resume except the first.
        if (!isFirstResume) {
            mViewModel.getMyWorkerCardInfoForResumeRedDot()
        }
        isFirstResume = false
        kingKongScrollToFirstPosition()
        mViewBinding.viewUserResumeCard.refreshResumePerfectness()
        mViewBinding.viewUserResumeCard.updateAnimation()
        // The recommend tab label depends on RecommendSwitchHelper, so it is checked again on each
        // resume and on each show.
        refreshRecommendTabName()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!this::mViewBinding.isInitialized) return
        // Child pages are told about both hide and show, before this fragment restores its own
        // state.
        dispatchHiddenStatus(hidden)
        if (!hidden) {
            setStatusBar()
            scrollTabLayoutToSelectedTab()
            mViewModel.getMyWorkerCardInfoForResumeRedDot()
            kingKongScrollToFirstPosition()
            mViewBinding.viewUserResumeCard.updateAnimation()
            refreshRecommendTabName()
        }
        FindWorkDialogQueueUtil.getInstance().onHiddenChanged(hidden)
    }

    private fun dispatchHiddenStatus(hidden: Boolean) {
        // Every non-detached page must implement IFindWorkChildExternal; the nullable cast allows
        // null only, and any other type throws a ClassCastException.
        childFragments.forEach { fragment ->
            (fragment as IFindWorkChildExternal?)?.onParentFragmentHidden(hidden)
        }
    }

    private fun accessLogin(type: Int): Boolean {
        // Passes initData as the callback, so the card info and KingKong config reload after the
        // login flow.
        return LoginARouterNavigationUtils.accessLogin(this, type) { initData() }
    }

    private fun setStatusBar() {
        if (!this::mViewBinding.isInitialized) return
        val color = ThemeUtils.getThemeColor(requireActivity(), R.attr.scaffold_theme_light_1_color)
        // These are window-level bar settings, so they are applied again in onHiddenChanged each
        // time the fragment becomes visible.
        ImmersionBar.with(this)
                .navigationBarColorInt(color)
                .navigationBarDarkIcon(true)
                .statusBarView(mViewBinding.viewStatusBar)
                .statusBarDarkFont(true)
                .init()
    }

    private fun initView() {
        setStatusBar()
        initKingKongRv()
        initTabLayout()
        mViewBinding.viewUserResumeCard.setMarkEventParams("/work/parttime/job", 3)
        mViewBinding.ivAccountRecord.setOnClickListener {
            // In visitor mode the login dialog is shown and the handler returns before it
            // navigates or logs an event. The other header buttons and the KingKong items use the
            // same guard.
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            // 记工记账页面
            CommonARouterNavigationUtils.openAppMainPageToRecordAccount()
            /* 记录埋点 */
            AppMarKEventUtil.initialize().clickButton("/work/parttime/job", "记工记账", 1, "main")
        }
        mViewBinding.ivAddWorkType.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            openWorkTypeSelectorPage()
            /* 记录埋点 */
            AppMarKEventUtil.initialize().clickButton("/work/parttime/job", "添加工种", 5, "main")
        }
        mViewBinding.llSearchWork.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            /*记录埋点*/
            AppMarKEventUtil.initialize().clickButton("/work/parttime/job", "搜索", 4, "main")
            // The work types come from the view model's copy, which setSelectWorkTypeList keeps in
            // step with mLastSelectWorkTypeList.
            SearchWorkActivity.start(
                    selectedCityList = mViewModel.cityDataList,
                    mLastSelectWorkTypeList = mViewModel.mLastSelectWorkTypeList,
                    fromType = 2
            )
        }
    }

    private fun initKingKongRv() {
        mViewBinding.viewTransformer.recyclerView.adapter = mWorkKingKongAdapter
        // The lambda returns true when the click is handled and false otherwise.
        mViewBinding.viewTransformer.recyclerView.attachOnItemClickListener(intArrayOf(), true) { _, position, _ ->
            val list = mWorkKingKongAdapter.data
            // Rejects -1 and any position past the adapter's current data, for example a click
            // that arrives while the list is changing.
            if (position != -1 && position < list.size) {
                if (VisitorModeManager.isVisitorMode()) {
                    ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                    return@attachOnItemClickListener true
                }
                val bean = list[position]
                // 点击菜单埋点
                AppMarKEventUtil.initialize().clickMenu("/work/parttime/job", bean.name, bean.id?.toInt() ?: 0)
                PartTimeJobKingKongActivity.startActivity(activity, mViewModel.cityDataList?.toArrayList(), bean)
                return@attachOnItemClickListener true
            }
            // Unhandled: the position is out of range.
            false
        }
    }

    private fun setKingKongRvData(dataList: List<KingKongConfigBean>) {
        // An empty list hides the whole block and returns before addNewDataList, so the adapter
        // keeps whatever items it had.
        if (dataList.isEmpty()) {
            mViewBinding.viewTransformer.visibility = View.GONE
            return
        }
        mViewBinding.viewTransformer.visibility = View.VISIBLE
        // The indicator shows only for more than 5 items. With 4 items it is hidden and the
        // RecyclerView padding is cleared to zero.
        mViewBinding.viewTransformer.indicatorView.visible(dataList.size > 5)
        if (!mViewBinding.viewTransformer.indicatorView.isVisible) {
            val rv = mViewBinding.viewTransformer.recyclerView
            rv.setPadding(0, 0, 0, 0)
        }
        mWorkKingKongAdapter.addNewDataList(dataList)
    }

    private fun kingKongScrollToFirstPosition() {
        // Any exception from the scroll is caught and ignored.
        try {
            if (mViewBinding.viewTransformer.isVisible) {
                mViewBinding.viewTransformer.recyclerView.scrollToPosition(0)
            }
        } catch (e: Exception) {
        }
    }

    private fun initTabLayout() {
        // Keeps up to 5 pages on each side of the current one alive, so their state survives
        // moving between tabs.
        mViewBinding.viewPager.offscreenPageLimit = 5
        mViewBinding.viewPager.adapter = viewPager2Adapter
        // Titles are read from getTabWorkTypeList when each tab is created. With only one entry
        // (the recommend entry alone) the raw name is used; otherwise the view model formats it. A
        // position past the list leaves the tab without text.
        TabLayoutMediator(mViewBinding.tabLayout, mViewBinding.viewPager) { tab, position ->
            getTabWorkTypeList().run {
                if (size > position) {
                    val dto = get(position)
                    if (this.size == 1) {
                        tab.text = dto.name ?: ""
                    } else {
                        tab.text = mViewModel.getWorkTypeName(dto)
                    }
                }
            }
        }.attach()
        mViewBinding.tabLayout.doOnTabSelected {
            // A tab that already has a custom view was styled by the setup call below, so its
            // selection is skipped: no toast and no restyle.
            if (it.customView != null) return@doOnTabSelected
            getTabWorkTypeList().getOrNull(it.position)?.let { workType ->
                if (_lastSelectedId == null) {
                    _lastSelectedId = workType.id
                } else if (_lastSelectedId != workType.id) {
                    _lastSelectedId = workType.id
                    // Id -1 is the recommend tab, so its toast uses a fixed label whether the tab
                    // reads 推荐 or 热门.
                    val toastText: CharSequence = if (workType.id == -1L) {
                        SpannedString(SpannableStringBuilder().apply {
                            append("您切换至：".size(14.sp))
                            append("推荐岗位".size(16.sp))
                        })
                    } else {
                        SpannedString(SpannableStringBuilder().apply {
                            append("您切换至：".size(14.sp))
                            // The prefix is 14sp; the work type name is 16sp with a 0.4f stroke
                            // that makes it look bold. A null name becomes an empty string.
                            append((workType.name ?: "").size(16.sp).stroke(0.4f))
                        })
                    }
                    JgjCommonToast.instance().showShortToast(
                            mViewBinding.root.context,
                            toastText,
                            null
                    )
                }
            }
            // Styling runs even when the position has no matching work type.
            setOnTabSelected(it)
        }
        // 取消选中时移除自定义样式
        mViewBinding.tabLayout.doOnTabUnselected {
            // Clearing the custom view returns the tab to the TabLayout's default text style.
            it.customView = null
        }
        // Styles tab 0 at setup. If no tab exists yet, getTabAt returns null and the new TextView
        // is attached to nothing.
        setOnTabSelected(mViewBinding.tabLayout.getTabAt(0))
        mViewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                viewPageState = state
            }
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                getTabWorkTypeList().let { workTypeList ->
                    if (position < 0 || position >= workTypeList.size) return@let
                    // A null id is logged as 0.
                    val workTypeId = workTypeList[position].id ?: 0L
                    val modular = workTypeList[position].name
                    viewPageState?.let {
                        // Only selections reported while the last state was SETTLING are logged; a
                        // selection reported in any other state produces no event.
                        if (ViewPager2.SCROLL_STATE_SETTLING == it) {
                            // 切换选项卡点击埋点
                            AppMarKEventUtil.initialize().clickTab("/work/parttime/job", workTypeId, modular)
                        }
                    }
                }
            }
        })
    }

    private fun setOnTabSelected(tab: TabLayout.Tab?) {
        // Builds a new TextView on each call and copies the tab's text at that moment. Later text
        // changes must therefore also update this view, as refreshRecommendTabName does.
        TextView(context).apply {
            setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20f)
            setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.scaffold_theme_dark_2_color))
            text = tab?.text
            maxLines = 1
            setTextBoldDefault()
            tab?.customView = this
        }
    }

    private fun initData() {
        // Also called again after a login succeeds and from the accessLogin callback.
        mViewModel.getMyWorkerCardInfo()
        mViewModel.getJobKingKongConfig()
    }

    override fun subscribeData() {
        super.subscribeData()

        // 监听登录成功操作
        CommonDataBusManager.observeNotifyLoginSuccessDataBus(this) {
            initData()
        }

        // 观察筛选条件变化
        mViewModel.mWorkFilterLiveData.observe(this) { filter ->
            mLastSelectWorkTypeList.clear()
            (filter.workTypes ?: listOf()).run {
                if (this.isNotEmpty()) {
                    mLastSelectWorkTypeList.addAll(this)
                }
            }
            setSelectWorkTypeList()
            // 绑定数据
            bindViewPager2Data(filter.workTypes, isInit = true)
        }

        // 观察金刚区配置获取
        mViewModel.mKingKongConfigLiveData.observe(this) {
            setKingKongRvData(it)
        }

        /* 打开工种弹窗页面，刷新工种选择列表 */
        mViewModel.mWorkTypeSelectorPageLiveData.observe(this) { recommendWorkTypeDtoList ->
            openWorkTypeSelectorPage(recommendWorkTypeDtoList)
        }

        // 监听发布我的互助资源
        WorkDataBusManager.observePublishWorkerCardDataBus(this) {
            mViewModel.getMyWorkerCardInfoForPublishCard()
        }

        // 监听编辑互助资源
        WorkDataBusManager.observeH5ModifyCardWorkTypeDataBus(this) {
            // Reloads only when the edit touched part-time work types.
            if (it.isUpdatePartTimeWorkType) {
                mViewModel.getMyWorkerCardInfoForPublishCard(false)
            }
        }

        // 列表选择切换城市
        mViewModel.mSelectedCityDataLiveData.observe(this) { selectedCityList ->
            childFragments.forEach { fragment ->
                (fragment as IFindWorkChildExternal?)?.onSelectedCityData(selectedCityList)
            }
        }

        // 切换附近城市
        mViewModel.mNearbyCityDataLiveData.observe(this) { nearbyCityDataBean ->
            childFragments.forEach { fragment ->
                (fragment as IFindWorkChildExternal?)?.onSelectedNearbyCityData(nearbyCityDataBean)
            }
        }

        // 切换排序筛选
        mViewModel.mSelectedSortFilterLiveData.observe(this) { selectedSortFilterBean ->
            childFragments.forEach { fragment ->
                (fragment as IFindWorkChildExternal?)?.onSelectedSortFilterData(selectedSortFilterBean)
            }
        }

    }

    private val childFragments: List<Fragment>
        get() = viewPager2Adapter.dataList.filter {
            it.isDetached.not()
        }

    private fun setSelectWorkTypeList() {
        mViewModel.setSelectWorkTypeList(mLastSelectWorkTypeList)
    }

    private fun getRecommendWorkTab() : WorkTypeDto {
        // Id -1 marks the recommend entry; the rest of this class uses it to spot that tab.
        val name = if (RecommendSwitchHelper.shouldHideRecommendUi()) "热门" else "推荐"
        return WorkTypeDto(id = -1, name = name)
    }

    private fun refreshRecommendTabName() {
        if (!this::mViewBinding.isInitialized) return
        // Renames only when tab 0 exists and the first entry is the recommend entry with id -1.
        val tab = mViewBinding.tabLayout.getTabAt(0) ?: return
        val workTypes = getTabWorkTypeList()
        if (workTypes.isEmpty()) return
        val first = workTypes[0]
        if (first.id != -1L) return
        val name = first.name ?: return
        // Updates both the tab text and its custom view, because the custom view holds a copy of
        // the text.
        if (tab.text?.toString() != name) {
            tab.text = name
        }
        val customTv = tab.customView as? TextView
        customTv?.text = name
    }

    /**
     * 获取 Tab 对应的工种列表（含推荐 Tab）
     */
    private fun getTabWorkTypeList(): List<WorkTypeDto> {
        // With 3 chosen types and 4 pages the sizes differ, so the result has 4 entries with
        // recommend first. Before any pages are bound, both sizes are 0 and an empty list is
        // returned.
        return if (mLastSelectWorkTypeList.size == viewPager2Adapter.itemCount) {
            mLastSelectWorkTypeList
        } else {
            mutableListOf<WorkTypeDto>().also {
                it.addAll(mLastSelectWorkTypeList)
                it.add(0, getRecommendWorkTab())
            }
        }
    }

    /**
     * 绑定 ViewPage2 数据
     * @param workTypes 工种列表
     * @param isInit 是否首次加载
     * @param isSetCurrentItem 是否选定当前显示项目
     */
    private fun bindViewPager2Data(workTypes: List<WorkTypeDto>?, isInit: Boolean = false, isSetCurrentItem: Boolean = true) {
        val nextTabWorkTypes = mutableListOf<WorkTypeDto>()
        if (workTypes != null) {
            nextTabWorkTypes.addAll(workTypes)
        }
        // The recommend entry is always at index 0, so null or empty workTypes still gives one
        // page.
        nextTabWorkTypes.add(0, getRecommendWorkTab())


        val newDataList: MutableList<Fragment> = mutableListOf<Fragment>()
        nextTabWorkTypes.forEachIndexed { index, workTypeDto ->
            newDataList.add(createChildFragment(index, workTypeDto))
        }
        // Uses the pager's position from before the pages are replaced; if that index is out of
        // range, the last entry's id is taken.
        val curSelected = nextTabWorkTypes.getOrNull(mViewBinding.viewPager.currentItem)
        _lastSelectedId = curSelected?.id ?: nextTabWorkTypes.lastOrNull()?.id

        viewPager2Adapter.setDataList(newDataList)
        if (viewPager2Adapter.itemCount > 0 && isSetCurrentItem) {
            // On init the recommend page is shown. Otherwise the first chosen type is shown:
            // choosing [A, B] gives pages [recommend, A, B] and selects A, while choosing nothing
            // leaves only recommend at index 0. The id is set before setCurrentItem, so the tab
            // listener sees no change and shows no toast.
            if (isInit) {
                _lastSelectedId = nextTabWorkTypes.getOrNull(0)?.id
                mViewBinding.viewPager.setCurrentItem(0)
            } else {
                if (viewPager2Adapter.itemCount > 1) {
                    _lastSelectedId = nextTabWorkTypes.getOrNull(1)?.id
                    mViewBinding.viewPager.setCurrentItem(1)
                } else {
                    _lastSelectedId = nextTabWorkTypes.getOrNull(0)?.id
                    mViewBinding.viewPager.setCurrentItem(0)
                }
            }
        }
    }

    private fun createChildFragment(position: Int, workTypeDto: WorkTypeDto): Fragment {
        return PartTimeJobChildFragment.newInstance(position, workTypeDto)
    }
    /*================================ 【 工种选择 】 =================================*/

    /**
     * 更新 Home TabLayout 发布卡片的工种id
     */
    private fun updateCardWorkType() {
        var tabWorkTypeList: List<WorkTypeDto> = emptyList()
        // Scans the activity's fragments for IFindWorkHomeExternal. The last match wins, and the
        // list stays empty when there is none.
        activity?.supportFragmentManager?.fragments?.forEach { fragment ->
            if (fragment is IFindWorkHomeExternal) {
                tabWorkTypeList = fragment.getTabWorkType()
            }
        }
        mViewModel.updateCardWorkType(tabWorkTypeList, mLastSelectWorkTypeList)
    }

    /**
     * 初始化工种选择处理
     *
     * @param workTypeDtoList 推荐工种列表，随机取一个作为推荐工种
     */
    private fun openWorkTypeSelectorPage(workTypeDtoList: List<WorkTypeDto>? = null) {
        // Picks one recommended id at random; null when the list is null or empty.
        val recommendWorkTypeId: Long? = if (!workTypeDtoList.isNullOrEmpty()) {
            workTypeDtoList.shuffled().firstOrNull()?.id
        } else {
            null
        }
        // `apply` runs on a copy of `mLastSelectWorkTypeList`, so the first `isDefaultHotLevel2`
        // entry is removed from the copy, not from the field. Only one matching entry is removed.
        val filteredSelectWorkTypeList = mLastSelectWorkTypeList.toMutableList().apply {
            val removeItem = find { e -> e.isDefaultHotLevel2 }
            if (null != removeItem) {
                remove(removeItem)
            }
        }
        // Entries with a null id are skipped.
        val selectWorkTypeIdList = mutableListOf<Long>().apply {
            filteredSelectWorkTypeList.forEach { e -> e.id?.let { add(it) } }
        }
        WorkTypeSelectorUtils.showWorkTypePage(
                fragment = this,
                selectWorkTypeId = selectWorkTypeIdList,
                recommendWorkTypeId = recommendWorkTypeId,
                workCategoryId = 2,
                tipHintOne = "想找更多好工作，请点击APP底部的找工作",
                tipHintTwo = "暂未搜索到该相关结果，请单击APP底部的全职\n在全职工作中去搜索看看～"
        ) {
            // The user's final choice replaces the tabs.
            updateWorkTypeTab(it)
        }
    }

    /**
     * 更新选择工种信息
     *
     * @param workTypeList 工种列表
     * @param isSetCurrentItem 是否选定当前显示项目
     */
    private fun updateWorkTypeTab(workTypeList: List<WorkTypeDto>, isSetCurrentItem: Boolean = true) {
        // The list must be replaced before the view model, the pages, storage and the card are
        // updated, because all of them read it.
        mLastSelectWorkTypeList.clear()
        mLastSelectWorkTypeList.addAll(workTypeList)
        setSelectWorkTypeList()
        bindViewPager2Data(mLastSelectWorkTypeList, isInit = false, isSetCurrentItem = isSetCurrentItem)
        saveFilterWorkType()
        updateCardWorkType()
    }

    /**
     * 获取选中工种
     *
     * @return 选中工种项
     */
    override fun getTabWorkType(): List<WorkTypeDto> {
        // Returns the live mutable list, not a copy.
        return mLastSelectWorkTypeList
    }

    /**
     * 重新选择工种
     */
    override fun resetWorkTypes(workTypes: List<WorkTypeDto>) {
        updateWorkTypeTab(workTypes)
    }

    override fun updateWorkTypeTabs(workTypes: List<WorkTypeDto>) {
        updateWorkTypeTab(workTypes)
    }

    override fun launchPartTimeWorkSelector() {
        // Goes through the button's handler, so the visitor check and the click event both apply.
        mViewBinding.ivAddWorkType.callOnClick()
    }

    /*================================ 【 兼容代码 】 =================================*/

    /**
     * 保存选择工种
     */
    private fun saveFilterWorkType() {
        // Saves the current list, then stores the wider filter info.
        SPCompatUtils.saveFindPartTimeWorkFilterWorkType(mLastSelectWorkTypeList)
        WorkFilterInfoUtil.saveFindPartTimeWorkFilterInfoInstant()
    }

    private fun scrollTabLayoutToSelectedTab() {
        if (!isScrollTabLayoutToSelectedTab) {
            // Waits 300 ms before selecting the pager's current tab, and skips it if the fragment
            // is hidden by then.
            mViewBinding.tabLayout.postDelayed({
                if (isHidden) return@postDelayed
                mViewBinding.tabLayout.getTabAt(mViewBinding.viewPager.currentItem)?.select()
            }, 300L)
            // Set right away, so a run skipped because the fragment was hidden is not retried.
            isScrollTabLayoutToSelectedTab = true
        }
    }

    fun refreshWorkList() {
        val current = mViewBinding.viewPager.currentItem
        // Only the page at the pager's current index is refreshed, and that index is passed to it;
        // nothing happens if the index is past the adapter's pages.
        if (viewPager2Adapter.dataList.size > current) {
            val fragment = viewPager2Adapter.dataList[current] as IFindWorkChildExternal?
            fragment?.refreshAssignTab(current)
        }
    }

}
