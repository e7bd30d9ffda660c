/*
 * Shows one tab of a part-time job list. Each instance holds one work type from its arguments and
 * reads sort, city and label choices from its filter bar and from a view model owned by the parent
 * home fragment. Requests start from user actions or lifecycle, pass through autoRefresh into
 * getWorkListData, and pick the synthesis, newest or nearby query by sort code. Results return
 * through LiveData observers that fill the adapter, toggle load-more and place a selection-guide
 * item. The parent's filter callbacks set isFirstLoad so the next onResume reloads; home view
 * model calls are null-safe and do nothing if no home fragment exists.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.nativead.PartTimeSelectGuideBean
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findwork.IWorkSlideDistanceChange
import com.torlanex.workimpl.ui.findwork.adapter.WorkListPartTimeJobAdapter
import com.torlanex.workimpl.ui.findwork.fragment.view.EmptyViewForNearby
import com.torlanex.workimpl.ui.findwork.viewmodel.PartTimeJobChildViewModel
import com.torlanex.workimpl.ui.findwork.viewmodel.PartTimeJobHomeViewModel
import com.torlanex.workimpl.ui.labelfilter.LabelBean
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean
import com.torlanex.workimpl.util.FreeContactManager
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.log.LogProxy
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentPartTimeJobChildBinding

class PartTimeJobChildFragment : BasicFragment<PartTimeJobChildViewModel>(), IFindWorkChildExternal {
    companion object {
        const val KEY_POSITION = "key_position"
        const val KEY_WORK_TYPE = "key_work_type"

        /**
         * Packs the tab index and work type into the arguments, so both survive fragment
         * re-creation and are read back in onCreate and onResume.
         */
        fun newInstance(position: Int, workTypeDto: WorkTypeDto): PartTimeJobChildFragment {
            val fragment = PartTimeJobChildFragment()
            val bundle = Bundle()
            bundle.putInt(KEY_POSITION, position)
            bundle.putParcelable(KEY_WORK_TYPE, workTypeDto)
            fragment.arguments = bundle
            return fragment
        }

        /**
         * Bundle.getInt returns 0 for a missing key, so -1 comes back only when there are no
         * arguments at all.
         */
        private fun getPosition(bundle: Bundle?): Int = bundle?.getInt(KEY_POSITION) ?: -1

        private fun getWorkType(bundle: Bundle?) = bundle?.getParcelable(KEY_WORK_TYPE) as? WorkTypeDto
    }

    private lateinit var mViewBinding: WorkFragmentPartTimeJobChildBinding

    private var mFindWorkHomeViewModel: PartTimeJobHomeViewModel? = null

    private var mWorkListAdapter: WorkListPartTimeJobAdapter? = null

    // 选中的工种
    private val mSelectedWorkTypeList = ArrayList<WorkTypeDto>()
    /**
     * Holds the work type id sent with every request; for the -1 tab it comes from the home view
     * model instead of the tab's own id.
     */
    private var mSelectedWorkTypeCode: String? = null

    // 排序
    private var mSelectedSortCode: Int = SortFilterRepo.getSynthesisFilterCode()
    private var mSelectedSortName: String = SortFilterRepo.getSynthesisFilterName()

    // 工种
    private var mSelectWorkType: WorkTypeDto? = null

    // 薪资
    private var mSalaryFilterId: Long? = null

    // 城市
    private var mSelectedNearbyCity: RxBusAddressBean? = null

    // 筛选
    private var mSelectedLabelCode: String? = null
    /**
     * Holds the label name shown on the filter bar, which later becomes the request title when
     * labels change.
     */
    private var mSelectedLabelName: String = "筛选"

    /**
     * Holds the title for the next request only; getWorkListData clears it after building the
     * request.
     */
    private var markTitle = "" // 标记本次请求的标题

    private val mSelectedCityCode get() = mViewBinding.viewFilterWork.selectedCityCode

    private val mSelectedCityName get() = mViewBinding.viewFilterWork.selectedCityName

    /**
     * Falls back to an empty list when no home view model was found, so the adapter always gets a
     * non-null list.
     */
    private val mSelectedAllWorkTypeList get() = mFindWorkHomeViewModel?.mLastSelectWorkTypeList ?: emptyList()

    private var position = -1

    /**
     * Before onCreate stores position, this reads the index straight from the arguments, so it
     * gives the right answer even before onCreate runs.
     */
    private val isFirstTab: Boolean get() = if (position == -1) getPosition(arguments) == 0 else position == 0

    private var parentFragmentHidden = false

    /**
     * Three states: null when the tab has no work type or no id, true when the id is -1, and false
     * for any other id.
     */
    private val _recommend: Boolean? get() {
        return mSelectWorkType?.id?.let{
            -1L == mSelectWorkType?.id
        }
    }

    /**
     * Reads the arguments before super.onCreate. The work type becomes the single entry of the
     * selected list. For the -1 id the code depends on the home view model, which may still be
     * null here, so onResume sets it again.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        position = getPosition(arguments)
        mSelectWorkType = getWorkType(arguments)?.also {
            mSelectedWorkTypeList.clear()
            mSelectedWorkTypeList.add(it)
            mSelectedWorkTypeCode = if (-1L == it.id) {
                mFindWorkHomeViewModel?.mLastSelectWorkTypeCode
            } else {
                it.id?.toString()
            }
        }
        super.onCreate(savedInstanceState)
    }

    override fun createViewModel(): PartTimeJobChildViewModel {
        // Looks only at the activity's top-level fragments and takes the first home fragment. Its
        // view model is scoped to that fragment, so every sibling tab gets the same instance and
        // shares its filter state.
        mFindWorkHomeViewModel = requireActivity().supportFragmentManager.fragments.firstOrNull {
            it is PartTimeJobHomeFragment
        }?.let {
            ViewModelProvider(it)[PartTimeJobHomeViewModel::class.java]
        }
        return ViewModelProvider(this)[PartTimeJobChildViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewBinding = WorkFragmentPartTimeJobChildBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        // Lets the free-contact manager ask for the recruit ids now in the list and push back
        // summaries keyed by id. Null pids are passed through as they are.
        FreeContactManager.registerRecruitFreeContactAwareComponent(this, object : FreeContactManager.RecruitFreeContactAwareComponent {
            override fun collectRecruitId(): Collection<Long?>? {
                return mWorkListAdapter?.data?.map { it.work_info?.pid }
            }

            override fun onFreeContactChange(map: Map<Long, RecruitSummaryMap.Summary>) {
                mWorkListAdapter?.updateFreeContact(map)
            }
        })
    }

    /**
     * Stays true until the tab has loaded once. The parent's filter callbacks set it back to true,
     * so the next resume reloads with the new filters.
     */
    private var isFirstLoad = true
    override fun onResume() {
        super.onResume()
        val id = mSelectWorkType?.id
        // Refreshes the work type code on every resume for the -1 tab, because the home view
        // model's last selection may have changed while this tab was away.
        if (id != null && -1L == id) {
            mSelectedWorkTypeCode = mFindWorkHomeViewModel?.mLastSelectWorkTypeCode
        }

        if (isFirstLoad) {
            isFirstLoad = false
            initData()
        }
        // If the arguments were swapped and this tab became index 0, it reloads even when it has
        // already loaded.
        val newPosition = getPosition(arguments)
        if (position != newPosition) {
            position = newPosition
            if (newPosition == 0) {
                initData()
            }
        }
        // The first resume after onStop skips re-sending the bottom-text state; other resumes push
        // the saved surpassOneScreen value to the activity.
        if (isOnStop) {
            isOnStop = false
        } else {
            changeBottomText(surpassOneScreen)
        }
    }

    private var isOnStop = false
    override fun onStop() {
        super.onStop()
        isOnStop = true
    }

    private fun initView() {
        initWorkRV()
        initWorkFilterView()
    }

    /**
     * Loads the sort choice before requesting, so the first request uses the home view model's
     * sort rather than the synthesis default.
     */
    private fun initData() {
        initSortFilterData()
        // Takes the direct path with no refresh animation, flags the request as initial data, and
        // uses action code "1".
        autoRefresh(false, markTitle, true, "1") // 初始化数据
    }

    private fun initSortFilterData() {
        // Does nothing when the home view model has no sort choice yet, leaving the synthesis
        // defaults in place.
        mFindWorkHomeViewModel?.sortFilterBean?.let {
            mViewBinding.viewFilterWork.setSelectedSortFilterData(it)
            mSelectedSortCode = it.code
            mSelectedSortName = it.name
        }
    }

    private fun subscribeParentData() {
        // Runs whenever the parent publishes a filter change. The current sort decides whether the
        // nearby address or the city list is shown, and the `false` argument is passed to both
        // display calls.
        mFindWorkHomeViewModel?.mWorkFilterLiveData?.observe(this) {
            // 区分是 城市的变化还是附近的城市的变化
            if (SortFilterRepo.isNearbyFilter(mFindWorkHomeViewModel?.sortFilterBean?.code)) {
                mSelectedNearbyCity = mFindWorkHomeViewModel?.nearbyCityData
                mViewBinding.viewFilterWork.showSelectedNearbyCity(mSelectedNearbyCity, false)
            } else {
                // Prefers the city list already held by the home view model and falls back to the
                // one in the event, then stores the result back so later events see the same list.
                val cityList = mFindWorkHomeViewModel?.cityDataList ?: it.citys
                mFindWorkHomeViewModel?.cityDataList = cityList
                mViewBinding.viewFilterWork.showSelectedCity(cityList, false)
            }
        }
    }

    override fun subscribeData() {
        super.subscribeData()

        subscribeParentData()

        // 退出登录-重置数据
        CommonDataBusManager.observeNotifyLoginOutDataBus {
            // After logout, the session data is reset and the shared sort and city choices are
            // cleared, so the next load falls back to defaults.
            mViewModel.resetSessData()
            mFindWorkHomeViewModel?.sortFilterBean = null
            mFindWorkHomeViewModel?.cityDataList = null
        }

        // region 岗位列表数据
        mViewModel.mWorkListSynthesisLiveData.observe(this) {
            // Both spinners are stopped first, because this observer serves both pull-to-refresh
            // and load-more.
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()

            // Returns the list unchanged, so `list` has the same content as the emitted value.
            val list = doAdInsert(it?.toMutableList())
            // Page 1 replaces the list. An empty page 1 clears it, shows the empty layout and
            // turns off load-more. A non-empty page 1 turns load-more back on, drops empty and
            // footer views and scrolls to the top.
            if (mViewModel.currentPageForSynthesis == 1) {
                // 下拉刷新，第一页
                if (it.isNullOrEmpty()) {
                    mWorkListAdapter?.addNewDataList(list)
                    activity?.also { context ->
                        mWorkListAdapter?.setEmptyView(context, R.layout.work_find_work_empty_view)
                        mViewBinding.refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)

                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(list)
                    scrollToPosition()
                }
            } else {
                // On later pages an empty result only marks the end. For example, page 3 returning
                // nothing sets no-more-data and leaves pages 1 and 2 in place.
                if (it.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                } else {
                    mWorkListAdapter?.addData(list ?: emptyList())
                }
            }
            // Records whether this page returned rows; updatePartTimeSelectGuide uses it to decide
            // whether a guide can go at the very end.
            hasMoreData = !it.isNullOrEmpty()
            // The guide is applied again after every list change, because replacing the data drops
            // any guide item that was in it.
            updatePartTimeSelectGuide(mViewModel.partTimeSelectGuideLive.value)
            // Any insert value already pending is applied again, because addNewDataList may have
            // wiped the earlier insert.
            mViewModel.mWorkListSynthesisInsertLiveData.value?.also { ad ->
                mWorkListAdapter?.insertDaltaToGuide(ad)
            }
        }
        // Null values are ignored, so clearing the LiveData never removes an item that is already
        // shown.
        mViewModel.mWorkListSynthesisInsertLiveData.observe(this){ ad ->
            ad ?: return@observe
            mWorkListAdapter?.insertDaltaToGuide(ad)
        }
        // Same flow as the synthesis observer, but driven by the newest-sort page counter and its
        // own insert LiveData.
        mViewModel.mWorkListNewestLiveData.observe(this) {
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()

            val list = doAdInsert(it?.toMutableList())
            if (mViewModel.currentPageForNewest == 1) {
                // 下拉刷新，第一页
                if (it.isNullOrEmpty()) {
                    mWorkListAdapter?.addNewDataList(list)
                    activity?.also { context ->
                        mWorkListAdapter?.setEmptyView(context, R.layout.work_find_work_empty_view)
                        mViewBinding.refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)

                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(list)
                    scrollToPosition()
                }
            } else {
                if (it.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                } else {
                    mWorkListAdapter?.addData(list ?: emptyList())
                }
            }
            hasMoreData = !it.isNullOrEmpty()
            updatePartTimeSelectGuide(mViewModel.partTimeSelectGuideLive.value)
            mViewModel.mWorkListNewestInsertLiveData.value?.also { ad ->
                mWorkListAdapter?.insertDaltaToGuide(ad)
            }
        }
        mViewModel.mWorkListNewestInsertLiveData.observe(this){ ad ->
            ad ?: return@observe
            mWorkListAdapter?.insertDaltaToGuide(ad)
        }
        // Same flow as the other list observers, except that an empty first page gets a
        // location-aware empty view.
        mViewModel.mWorkListNearbyLiveData.observe(this) {
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()

            val list = doAdInsert(it?.toMutableList())
            if (mViewModel.currentPageForNearby == 1) {
                // 下拉刷新，第一页
                if (it.isNullOrEmpty()) {
                    mWorkListAdapter?.addNewDataList(list)
                    activity?.also { context ->
                        val emptyView = EmptyViewForNearby(context)
                        // The GPS success listener is attached only when location permission is
                        // missing, so that granting it can trigger a reload.
                        if (!emptyView.isHavePermission()) {
                            emptyView.setOnGpsLocationSuccessListener(NearbyGpsLocationSuccessListener(this))
                        }
                        mWorkListAdapter?.setEmptyView(emptyView)
                        mViewBinding.refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    // 因未定位成功造成的空状态 需要清掉
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)

                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(list)
                    scrollToPosition()
                }
            } else {
                if (it.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                } else {
                    mWorkListAdapter?.addData(list ?: emptyList())
                }
            }
            hasMoreData = !it.isNullOrEmpty()
            updatePartTimeSelectGuide(mViewModel.partTimeSelectGuideLive.value)
            mViewModel.mWorkListNearbyInsertLiveData.value?.also { ad ->
                mWorkListAdapter?.insertDaltaToGuide(ad)
            }
        }
        mViewModel.mWorkListNearbyInsertLiveData.observe(this){ ad ->
            ad ?: return@observe
            mWorkListAdapter?.insertDaltaToGuide(ad)
        }
        // Only a true value acts. It clears the list and shows the nearby empty view with a
        // network message; the refresh spinners are stopped either way.
        mViewModel.mNearbyLocationFailLiveData.observe(this) { isEmpty ->
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            if (isEmpty) {
                // 定位失败
                mWorkListAdapter?.addNewDataList(null)
                activity?.let {
                    val emptyView = EmptyViewForNearby(it)
                    emptyView.setEmptyViewText("定位失败，请检查您的网络设置")
                    mWorkListAdapter?.setEmptyView(emptyView)
                }
            }
        }
        // endregion

        mViewModel.mCloseRefreshAnimation.observe(this) {
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            // 自动滚动到第一个
            scrollToPosition()
        }

        // 移除隐藏岗位通知
        WorkDataBusManager.observeRemoveDropWorkInfoDataBus(this) {
            // Only the value 1 removes the hidden job entries; any other value is ignored.
            if (1 == it) {
                mWorkListAdapter?.removeDropWorkInfo()
            }
        }
        // Guide changes arriving on their own are applied directly, outside the list observers.
        mViewModel.partTimeSelectGuideLive.observe(this){
            updatePartTimeSelectGuide(it)
        }
    }
    /** 城市列表修改回调 */
    override fun onSelectedCityData(cityDataList: MutableList<CityDataBean>?) {
        LogProxy.instance().d("NEARBY", "onSelectedCityData: ${cityDataList}")
        // The parent may call this before the view exists; the early return avoids touching an
        // uninitialized binding.
        if(!this::mViewBinding.isInitialized) return
        mViewBinding.viewFilterWork.showSelectedCity(cityDataList, false)
        // Does not request at once. The city name is stored as the title, and the tab is marked
        // stale so the next onResume reloads.
        markTitle = mSelectedCityName
        isFirstLoad = true
    }

    /** 选择的附近城市 */
    override fun onSelectedNearbyCityData(nearbyCityData: RxBusAddressBean) {
        if(!this::mViewBinding.isInitialized) return
        mSelectedNearbyCity = nearbyCityData
        mViewBinding.viewFilterWork.showSelectedNearbyCity(nearbyCityData, false)
        // A nearby change carries no title, so the stale flag alone triggers the reload on resume.
        markTitle = ""
        isFirstLoad = true
    }

    /** 选择的 排序筛选 */
    override fun onSelectedSortFilterData(sortFilterBean: SortFilterBean?) {
        if(!this::mViewBinding.isInitialized) return
        mViewBinding.viewFilterWork.setSelectedSortFilterData(sortFilterBean)
        // A null sort falls back to the synthesis sort, so the sort code is never left unset.
        val sortFilter = sortFilterBean ?: SortFilterRepo().getSynthesisFilterData()
        mSelectedSortName = sortFilter.name
        mSelectedSortCode = sortFilter.code
        markTitle = mSelectedSortName
        isFirstLoad = true
    }

    override fun refreshAssignTab(index: Int) {
        // Only the tab whose index matches reloads. Every tab clears its stale flag, so a later
        // resume does not load a second time.
        if (index == position) {
            autoRefresh(markAction = "1")
        }
        if (isFirstLoad) {
            isFirstLoad = false
        }
    }

    override fun onParentFragmentHidden(hidden: Boolean) {
        // Only stored here; nothing else in this class reads it.
        parentFragmentHidden = hidden
    }

    override fun onStartBrowseRecruitTimer() {

    }

    override fun removeRecTipView() {

    }

    private fun initWorkFilterView() {
        mViewBinding.viewFilterWork.apply {
            // 选择的城市code
            addOnCityCodeSelectedCallListener { _, citys ->
                mFindWorkHomeViewModel?.selectCityDataList = citys
                // Uses the animated refresh path; the request itself runs from the refresh
                // listener with action "1".
                autoRefresh(markTitle = mSelectedCityName, markAction = "1")
                isFirstLoad = false
            }

            // 选择的附近城市
            addOnNearbyCitySelectedListener {
                mSelectedNearbyCity = it
                mFindWorkHomeViewModel?.selectNearbyCityData = it
                autoRefresh(markAction = "1")
                isFirstLoad = false
            }

            // 点击综合Listener -- 综合排序
            addOnClickSynthesisListener { sortFilterBean, sortCode, citys ->
                val sortFilter = sortFilterBean ?: SortFilterRepo().getSynthesisFilterData()
                mSelectedSortCode = sortFilter.code
                mSelectedSortName = sortFilter.name
                mFindWorkHomeViewModel?.selectSortFilterData = sortFilter
                // 选中的城市列表
                mFindWorkHomeViewModel?.selectCityDataList = citys

                autoRefresh(false, markAction = "1")
                isFirstLoad = false
            }

            // 点击最新Listener
            addOnClickNewestListener { sortFilterBean, sortCode, citys ->
                val sortFilter = sortFilterBean ?: SortFilterRepo().getNewestFilterData()
                mSelectedSortCode = sortFilter.code
                mSelectedSortName = sortFilter.name
                mFindWorkHomeViewModel?.selectSortFilterData = sortFilter
                // 选中的城市列表
                mFindWorkHomeViewModel?.selectCityDataList = citys

                autoRefresh(false, markAction = "1")
                isFirstLoad = false
            }

            // 点击附近Listener
            addOnClickNearbyListener { sortFilterBean, nearbyCityData ->
                val sortFilter = sortFilterBean ?: SortFilterRepo().getNearbyFilterData()
                mSelectedSortCode = sortFilter.code
                mSelectedSortName = sortFilter.name
                mFindWorkHomeViewModel?.selectSortFilterData = sortFilter
                // 选中的附近城市
                mSelectedNearbyCity = nearbyCityData
                mFindWorkHomeViewModel?.selectNearbyCityData = nearbyCityData

                autoRefresh(false, markAction = "1")
                isFirstLoad = false
            }

            // 标签筛选
            addOnLabelSelectedListener { selectedCode, labelList ->
                // 区分section
                val salaryLabelSections = labelList.filter { it.id == 1L }
                val salaryLabels = ArrayList<LabelBean>()
                salaryLabelSections.forEach {
                    salaryLabels.addAll(it.list)
                }
                mSalaryFilterId = salaryLabels.map { it.id?.toLong() }.firstOrNull()

                mSelectedLabelCode = selectedCode
                // Reads selectedLabelName from the filter view receiving this apply block.
                mSelectedLabelName = selectedLabelName
                onSelectedLabelFilterData(labelList)

                autoRefresh(markTitle = mSelectedLabelName, markAction = "1")
                isFirstLoad = false
            }

        }
    }

    override fun onSelectedLabelFilterData(labelList: List<WorkLabelsBean>?) {}

    /**
     * Builds the list. The adapter receives this tab's index and work type and reports guide
     * actions back to the parent through IPartTimeJobHomeExternal.
     */
    private fun initWorkRV() {
        // 非第一个tab设置回弹时长
        val isFirst = isFirstTab
        if (!isFirst) {
            // Only tabs after the first get a 300 ms rebound duration on the refresh layout.
            mViewBinding.refreshLayout.setReboundDuration(300)
        }

        val linearLayoutManager = LinearLayoutManager(activity)
        // The adapter is built only while attached to an activity; otherwise it stays null and
        // every later adapter call is skipped.
        mWorkListAdapter = activity?.let {
            WorkListPartTimeJobAdapter(it, this, position, mSelectWorkType, mSelectedAllWorkTypeList, object : WorkListPartTimeJobAdapter.OnAdapterEventListener {
                override fun onPartTimeWorkSelected(selected: List<WorkTypeDto>) {
                    (parentFragment as? IPartTimeJobHomeExternal)?.updateWorkTypeTabs(selected)
                }

                override fun onSelectMorePartTimeWork() {
                    (parentFragment as? IPartTimeJobHomeExternal)?.launchPartTimeWorkSelector()
                }

                // Closing the guide clears it in the view model and saves the close time through
                // SPCompatUtils.
                override fun onPartTimeClose() {
                    mViewModel.clearPartTimeSelectGuide()
                    SPCompatUtils.writeLastClosePartTimeSelectGuideTimestamp(System.currentTimeMillis())
                }
            })
        }
        mWorkListAdapter?.setOnDaltaToGuideClickListener(DaltaToGuideClickListener(activity))

        mViewBinding.rvWork.layoutManager = linearLayoutManager
        mViewBinding.rvWork.adapter = mWorkListAdapter
        mWorkListAdapter?.setOnItemClickListener(mViewBinding.rvWork)
        mViewBinding.rvWork.addOnScrollListener(object : RvAutoLoadOnScrollListener(true) {
            override fun autoLoadData() {
                // The scroll listener triggers load-more through the refresh layout, so it runs
                // through the same load-more listener as a manual pull.
                mViewBinding.refreshLayout.autoLoadMoreNosense()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Checks only when scrolling stops, so the activity is not notified on every
                    // frame.
                    judgeSurpassOneScreen()
                }

                // 显示置顶按钮
                val layoutManager = recyclerView.layoutManager
                val firstVisibleItemPosition = if (layoutManager is LinearLayoutManager) {
                    // 通过LayoutManager找到当前显示的第一个item的position
                    layoutManager.findFirstVisibleItemPosition()
                } else {
                    return
                }

                // Hides the button at the top and shows it from index 5 onward. Indexes 1 to 4
                // leave it as it was, so it does not flicker near the top.
                if (firstVisibleItemPosition == 0) {
                    mViewBinding.ibScrollToTop.visibility = View.GONE
                } else if (firstVisibleItemPosition >= 5) {
                    mViewBinding.ibScrollToTop.visibility = View.VISIBLE
                }
            }
        })
        mViewBinding.refreshLayout.setOnRefreshListener {
            // A pending action from autoRefresh takes priority over the pull default "2" and is
            // consumed so it applies once.
            getWorkListData(isAutoRefresh = true, markAction = _pendingRequestAction ?: "2")
            _pendingRequestAction = null
        }
        mViewBinding.refreshLayout.setOnLoadMoreListener {
            // Load-more defaults to action "3" and passes isRefresh false, which sends the current
            // adapter rows to the synthesis query.
            getWorkListData(isRefresh = false, markAction = _pendingRequestAction ?: "3")
            _pendingRequestAction = null
        }
        mViewBinding.ibScrollToTop.setOnClickListener {
            scrollToPosition()
            mViewBinding.ibScrollToTop.visibility = View.GONE
        }
    }

    /** 滚动回第一位 */
    private fun scrollToPosition(position: Int = 0) {
        // Scroll targets are shifted past header views. For example, with 2 headers, 0 scrolls to
        // 2 and 3 scrolls to 5; negative values act like 0.
        val headerViewCount = mWorkListAdapter?.headerLayoutCount ?: 0
        if (position > 0) {
            mViewBinding.rvWork.scrollToPosition(position + headerViewCount)
        } else {
            mViewBinding.rvWork.scrollToPosition(headerViewCount)
        }
    }

    /**
     * There are two paths. The animated path stores markAction and starts the refresh spinner,
     * whose listener runs the request later. The direct path requests now. Both set markTitle
     * first.
     */
    private fun autoRefresh(isAutoRefresh: Boolean = true, markTitle: String = "", isInitData: Boolean = false, markAction: String) {
        LogProxy.instance().d("autoRefresh: ", "isAutoRefresh: $isAutoRefresh")
        this.markTitle = markTitle
        if (isAutoRefresh) {
            _pendingRequestAction = markAction
            mViewBinding.refreshLayout.autoRefresh()
        } else {
            getWorkListData(isInitData = isInitData, markAction = markAction)
        }
    }

    /**
     * Carries an action code from autoRefresh into the refresh listener. It is null whenever no
     * programmatic refresh is waiting.
     */
    private var _pendingRequestAction: String? = null

    /** 获取工作岗位列表 */
    private fun getWorkListData(isRefresh: Boolean = true, isAutoRefresh: Boolean = false, isInitData: Boolean = false, markAction: String) {
        // Empty for a refresh. For load-more it holds the adapter's rows, which only the synthesis
        // query receives.
        var emptyArray = emptyList<WorkListEntity>().toMutableList()
        if (isRefresh) {
            // Only a refresh updates the adapter's sort type and work type id, so paging keeps the
            // values of the first page.
            mWorkListAdapter?.setSortType(mSelectedSortCode)
            mWorkListAdapter?.setWorkTypeId(mSelectedWorkTypeCode)
        } else {
            emptyArray = mWorkListAdapter?.data ?: mutableListOf()
        }
        // The sort code picks the query. Nearby uses the chosen nearby address instead of the city
        // code; newest and synthesis use the filter bar's city and coordinates. The label codes
        // sent omit the salary id, which goes separately.
        if (SortFilterRepo.isNearbyFilter(mSelectedSortCode)) {
            mViewModel.getWorkListDataForNearby(
                workTypeId = mSelectedWorkTypeCode,
                labelCode = excludeSalaryFilter(mSelectedLabelCode),
                salaryFilterId = mSalaryFilterId,
                selectedNearbyCity = mSelectedNearbyCity,
                isRefresh = isRefresh,
                isInitData = isInitData,
                sort = mSelectedSortCode,
                markTitle = markTitle,
                markAction = markAction,
                recommend = _recommend
            )
        } else if (SortFilterRepo.isNewestFilter(mSelectedSortCode)) {
            mViewModel.getWorkListDataForNewest(
                cityCode = mSelectedCityCode,
                workTypeId = mSelectedWorkTypeCode,
                labelCode = excludeSalaryFilter(mSelectedLabelCode),
                salaryFilterId = mSalaryFilterId,
                isRefresh = isRefresh,
                isInitData = isInitData,
                sort = mSelectedSortCode,
                markTitle = markTitle,
                longitude = mViewBinding.viewFilterWork.selectCityLongitude,
                latitude = mViewBinding.viewFilterWork.selectCityLatitude,
                markAction = markAction,
                recommend = _recommend
            )
        } else {
            mViewModel.getWorkListDataForSynthesis(
                cityCode = mSelectedCityCode,
                workTypeId = mSelectedWorkTypeCode,
                sort = mSelectedSortCode,
                labelCode = excludeSalaryFilter(mSelectedLabelCode),
                salaryFilterId = mSalaryFilterId,
                isRefresh = isRefresh,
                isAutoRefresh = isAutoRefresh,
                listData = emptyArray,
                isInitData = isInitData,
                markTitle = markTitle,
                longitude = mViewBinding.viewFilterWork.selectCityLongitude,
                latitude = mViewBinding.viewFilterWork.selectCityLatitude,
                markAction = markAction,
                recommend = _recommend
            )
        }

        val tabWorkType = (parentFragment as? IPartTimeJobHomeExternal)?.getTabWorkType()

        // The guide is checked only when the parent implements the interface and reports an empty
        // tab work type list. In every other case, including a missing parent, it is cleared.
        if((parentFragment as? IPartTimeJobHomeExternal) != null && tabWorkType != null && tabWorkType.isEmpty()){
            mViewModel.checkPartTimeSelectGuide()
        }else{
            mViewModel.clearPartTimeSelectGuide()
        }

        // Cleared after the request so a later pull or load-more does not reuse the previous
        // title.
        markTitle = ""
    }

    /// region bottom Text

    private var surpassOneScreen = false
    /** 判断是否超过第一屏 */
    private fun judgeSurpassOneScreen() {
        // The tab counts as past the first screen once the first visible item index reaches 3, for
        // example index 3 or more.
        surpassOneScreen = if (mViewBinding.rvWork.layoutManager is LinearLayoutManager) {
            (mViewBinding.rvWork.layoutManager as LinearLayoutManager).findFirstVisibleItemPosition() >= 3
        } else {
            false
        }
        changeBottomText(surpassOneScreen)
    }

    /** 切换底部文字 */
    private fun changeBottomText(isSurpassOneScreen: Boolean) {
        // Only activities that implement IWorkSlideDistanceChange are told; for any other host the
        // saved flag is not updated here.
        if (activity is IWorkSlideDistanceChange) {
            this.surpassOneScreen = isSurpassOneScreen
            (activity as IWorkSlideDistanceChange).onDistanceChange(surpassOneScreen)
        }
    }

    private var hasMoreData: Boolean = true // 用于记录当前是否还有更多数据

    /**
     * The guide is a pair of target index and bean. It is not placed into an empty list; a null
     * pair removes the existing item whose layout_type is 1002.
     */
    private fun updatePartTimeSelectGuide(partTimeSelectGuide: Pair<Int, PartTimeSelectGuideBean>?){
        val adapter = mWorkListAdapter ?: return
        if(adapter.data.isEmpty()){
            return
        }
        if(partTimeSelectGuide == null){
            val guideIndex = adapter.data.indexOfFirst { it.layout_type == 1002 }
            if(guideIndex >= 0 && guideIndex < adapter.data.size){
                adapter.removeAt(guideIndex)
            }
            return
        }
        // Only one guide item is kept, so an existing one blocks a second insert.
        val hasPartTimeSelectGuide = adapter.data.any { it.layout_type == 1002 }
        if(hasPartTimeSelectGuide){
            return
        }
        val (rawIndex , bean) = partTimeSelectGuide
        // A negative index becomes 0. With 10 rows, index 4 inserts at 4, while index 12 appends
        // only once no further pages remain.
        val index = if (rawIndex < 0) 0 else rawIndex
        if (index >= 0 && index <= adapter.data.size - 1) {
            adapter.addData(index, bean)
        } else {
            if (!hasMoreData) {
                adapter.addData(bean)
            }
        }
    }

    /** 在筛选string把薪资字段抹掉 */
    private fun excludeSalaryFilter(filterStr: String?): String? {
        // Drops any comma-separated entry equal to the salary id. For example, "12,34,5" with
        // salary id 34 gives "12,5". A null salary id becomes the string "null", so only "null"
        // entries would be removed, and a null input returns null.
        val removeStr = listOf(mSalaryFilterId.toString())
        val filtered = filterStr?.split(",")?.filter { !removeStr.contains(it) }?.joinToString(",")
        return filtered
    }

    private fun doAdInsert(list: List<WorkListEntity>?) : List<WorkListEntity>? {
        return list
    }

    private fun notifyAdItemChanged() {
    }
    /// endregion
}
