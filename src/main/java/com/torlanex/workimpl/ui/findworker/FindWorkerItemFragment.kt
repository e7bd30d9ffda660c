/*
 * A tab page lists job seekers for one of the employer's recruiting posts, or for tab 0 a general
 * list, with city, work type, staff-composition, employment-type and advanced filters. Filter
 * changes update the filter fields, and most of them trigger the refresh layout, whose listeners
 * call loadWorkerList, which asks FindWorkerV2ViewModel for a page. The page comes back through
 * mWorkerListLiveData and is written into FindWorkerStatusAdapter. On tab 0, marketing cards are
 * woven into the list every resumePromotionInterval normal workers, tracked by the shared _space
 * counter and the _nextCard pointer. A "perfect card" can also be inserted, and a tips banner and
 * a floating banner follow scrolling.
 */
package com.torlanex.workimpl.ui.findworker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.MarginLayoutParams
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.view.updateLayoutParams
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.amap.api.services.district.DistrictSearch
import com.amap.api.services.district.DistrictSearchQuery
import com.amap.api.services.geocoder.GeocodeSearch
import com.amap.api.services.geocoder.RegeocodeQuery
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.bean.ResumeFilter
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.vo.EmploymentTypeOption
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.databus.bean.FindWorkerFilterTerm
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.decoration.ResumeRecommendDividerDecoration
import com.torlanex.workimpl.ui.findwork.IWorkSlideDistanceChange
import com.torlanex.workimpl.ui.findwork.dialog.DialogUninterestedWork
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerStatusAdapter
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.common.AppGlobal
import com.jz.common.WorkGlobal
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.common.widget.floatbanner.FloatBannerAnimationHelper
import com.jz.scaffold.dp
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.bottomsheet.FloatingIceSingleChoiceBottomSheet
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.databinding.WorkFragmentItemFindWorkerBinding
import com.jz.workimpl.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.min

/**
 * Also implements IAppbarLayoutCollapsedOffsetListener so the floating banner's bottom margin
 * follows the app bar's collapse offset.
 */
class FindWorkerItemFragment : BasicFragment<FindWorkerV2ViewModel>(), IAppbarLayoutCollapsedOffsetListener {
    /**
     * 排序码
     */
    private val mSortCode = 1
    /**
     * Work types shown as selected in the filter bar, reused as the preselection when the
     * work-type selector opens again.
     */
    val mLastSelectWorkTypeList = mutableListOf<WorkTypeDto>()
    private var mCityCode: String? = null
    private var mWorkTypeCode: String? = null
    /**
     * Staff-composition filter code set by the filter view; 0 is the value the fragment starts
     * with.
     */
    private var mUserTypeCode: Int = 0    //员工组成
    /**
     * Pid of the post whose filters were last applied; it is sent with every list request and
     * given to the adapter.
     */
    private var mPid: Int = 0   //岗位
    /**
     * Employment type chosen in the last work-type selection; null until something is chosen or
     * copied from the post.
     */
    var mLastSelectEmploymentType: Int? = null
    /**
     * Employment type sent with list requests, kept separately from the last selected one.
     */
    var mRequestEmploymentType: Int? = null
    private var mFloatBannerAnimationHelper: FloatBannerAnimationHelper? = null
    /**
     * Set by onCreate and cleared in onResume once a post is present, so the post's filters are
     * applied on the first resume only.
     */
    private var isFirstLoad = true
    private var checkWechat = true
    private var job: MyRecruitItemBean? = null
    /**
     * True between onResume and onStop, so a default-filter event only reapplies the post filters
     * while this page is resumed.
     */
    private var tabChange = false
    /**
     * Index of this page among the parent's tabs, read from the "position" argument; -1 when
     * absent. Tab 0 alone gets banners and marketing cards.
     */
    private var tabPosition = -1
    /**
     * Marketing cards apply only to tab 0 and only when the configured interval is positive;
     * _space is reset from that interval before this is read.
     */
    private val showMarketingCard get() = tabPosition == 0 && _space > 0
    /**
     * Normal workers (layoutType 0) still to pass before the next marketing card goes in; it
     * counts down across pages.
     */
    private var _space = 0
    /**
     * Marketing card to insert next; null once the card list is used up.
     */
    private var _nextCard: WorkerEntity? = null
    private var mVoiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null
    /**
     * Guards checkShowPerfectCard so at most one perfect card is added per first-page load; the
     * list observer clears it on page 1.
     */
    private var addPerfectCard = false
    /**
     * One-based list position for the perfect card, from configuration; 0 or less disables it.
     */
    private var showPerfectPosition = 0
    /**
     * Whether the first visible item is at index 3 or later, passed to a host activity
     * implementing IWorkSlideDistanceChange.
     */
    private var surpassOneScreen = false
    lateinit var mFilterLauncher: ActivityResultLauncher<Intent>
    /**
     * Sum of regular and VIP advanced-filter payload counts from the last filter result; it
     * decides the divider and a list-request flag.
     */
    private var mFilterPayloadCount = 0
    /**
     * Vertical scroll distance accumulated on tab 0 to decide the tips banner layout; reset by the
     * scroll-to-top button.
     */
    private var offsetY = 0

    private val mEmploymentTypeOptions by lazy { buildEmploymentTypeOptions() }

    /**
     * Advanced filters returned by the filter screen; loadWorkerList turns them into request
     * parameters.
     */
    val mFilters = mutableListOf<ResumeFilter>()

    /**
     * Divider shown only while advanced filters are active and the resumeListDivider configuration
     * is 1.
     */
    private val _dividerDecoration = ResumeRecommendDividerDecoration()

    /**
     * Detaches the voice helper from the fragment lifecycle and drops it, so the next view creates
     * a fresh helper. The floating banner animation is released with the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mVoiceRecognizerDialogHelper?.let {
            lifecycle.removeObserver(it)
            mVoiceRecognizerDialogHelper = null
        }
        mFloatBannerAnimationHelper?.release()
    }

    override fun createViewModel(): FindWorkerV2ViewModel {
        return ViewModelProvider(this).get(FindWorkerV2ViewModel::class.java)
    }

    /**
     * Resets the per-instance filter state and reads the tab position and the post passed in the
     * "data" argument. The post's employment type becomes the initial request value.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        isFirstLoad = true
        checkWechat = true
        mUserTypeCode = 0
        mCityCode = null
        mWorkTypeCode = null
        tabChange = false
        addPerfectCard = false
        showPerfectPosition = SetupConfigManager.guidePerfectConfig
        tabPosition = arguments?.getInt("position", -1) ?: -1
        job = arguments?.getParcelable("data")
        mRequestEmploymentType = job?.employmentType
    }

    private lateinit var mViewBinding: WorkFragmentItemFindWorkerBinding

    /**
     * Inflates the view binding, which every other method reads through mViewBinding, so none of
     * them may run before this.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewBinding = WorkFragmentItemFindWorkerBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Handles the advanced filter screen result. A cancel or missing data leaves the current
        // filters untouched. Otherwise the filters are replaced and the list refreshes.
        mFilterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val data = result.data ?: return@registerForActivityResult
            mFilters.clear()
            @Suppress("DEPRECATION")
            val filters = data.getParcelableArrayListExtra<ResumeFilter>("arg_filters")
            mFilters.addAll(filters.orEmpty())
            val regularCount = data.getIntExtra("arg_regular_filters_payload_count", 0)
            val vipCount = data.getIntExtra("arg_vip_filters_payload_count", 0)
            // For example, 2 regular and 1 VIP payloads give 3, which turns the divider on and
            // clears the no-divider flag in loadWorkerList.
            mFilterPayloadCount = regularCount + vipCount
            autoRefresh()
            mViewBinding.viewFilterWorker.setFilterPayloadCount(regularCount, vipCount)
            // Removed before the optional add, so repeated filter results never stack two copies
            // of the same decoration.
            mViewBinding.rvWorker.removeItemDecoration(_dividerDecoration)
            if (mFilterPayloadCount > 0 && SetupConfigManager.resumeListDivider == 1) {
                mViewBinding.rvWorker.addItemDecoration(_dividerDecoration)
            }
        }
        // The adapter exists only while an activity is attached. It gets the post's level-3 tag
        // names joined by commas, with a null name as an empty entry, and the post location.
        mDataAdapter = activity?.let {
            FindWorkerStatusAdapter(it, employmentType = job?.employmentType).apply {
                setJobSourceWorkIds(job?.lv3_work_type_tags?.joinToString(",") { tag -> tag.name ?: "" } ?: "")
                setJobLocation(job?.location)
            }
        }
        // initView must run after the adapter is built, because it sets it on the RecyclerView and
        // registers its listeners.
        initView()
        mDataAdapter?.setEnableMarkEvent(true)
        // Loaded before initStreamerUtil and the marketing check, because showMarketingCard
        // depends on this interval.
        _space = SetupConfigManager.resumePromotionInterval
        initStreamerUtil()
        // Marketing cards are fetched with a flag that is true only when the parent is a
        // FindWorkerDataFragment whose hasRecruiting returns true.
        if (showMarketingCard) mViewModel.getMarketingCards(parentFragment.let { if (it is FindWorkerDataFragment) it else null }?.hasRecruiting() == true)
    }

    /**
     * Wires every LiveData and data-bus stream to the list and filter state; observers use the
     * fragment as owner.
     */
    override fun subscribeData() {
        super.subscribeData()
        // The pair holds a load-more flag and the page. Only a non-load-more page is interleaved
        // with the cached marketing cards, using the current _space and _nextCard.
        mViewModel.mWorkerListLiveData.observe(this) {
            val loadMore = it.first
            val data = if (showMarketingCard && !loadMore) {
                combinationMarketingCardCompletion(
                    it.second.orEmpty(),
                    mViewModel.marketingCardsLive.value?.second.orEmpty()
                )
            } else {
                it.second.orEmpty()
            }
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            mViewBinding.refreshLayout.setEnableLoadMore(true)
            // Page 1 replaces the list. Footers and uid data are cleared and the perfect-card flag
            // resets. An empty first page shows the empty view once; otherwise the list jumps to
            // the top.
            if (mViewModel.currentPage == 1) {
                addPerfectCard = false
                mDataAdapter?.removeAllFooterView()
                mDataAdapter?.clearUidData()
                mDataAdapter?.addNewDataList(data)
                if (data.isEmpty()) {
                    activity?.let {
                        val statusAdapter = mDataAdapter
                        if (statusAdapter?.hasEmptyView() == false) {
                            statusAdapter.setEmptyView(
                                it,
                                R.layout.work_find_list_worker_empty_view
                            )
                        }
                    }
                } else {
                    mViewBinding.rvWorker.scrollToPosition(0)
                }
                mDataAdapter?.setFindWorkerWorkTypeId(mWorkTypeCode.orEmpty())
                mDataAdapter?.setFindWorkCityIds(mCityCode.orEmpty())
            } else {
                // Later pages are appended. An empty page adds nothing, and the refresh layout is
                // then marked as having no more data.
                if (data.isNotEmpty()) {
                    mDataAdapter?.addData(data)
                }
            }
            if (data.isEmpty()) {
                mViewBinding.refreshLayout.setNoMoreData(true)
            } else {
                mViewBinding.refreshLayout.setNoMoreData(false)
            }
            mDataAdapter?.addPublicityWatermarkFooterView(
                mViewBinding.rvWorker,
                mViewModel.currentPage,
                data.size
            )
            // Runs after every page, so the perfect card can appear once enough rows have loaded.
            checkShowPerfectCard(job)
        }
        // Refreshed post info: with no post, approval status 2 or 4, or a full or expired post,
        // the parent is told to reset the tab with 1. Otherwise a post with the same pid posts a
        // tab refresh, and the post is stored.
        mViewModel.mMyRecruitJobLiveData.observe(this) {
            val jobInfo = it.second
            if (jobInfo == null || jobInfo.approval_status in setOf(2, 4) || jobInfo.is_full || jobInfo.is_expired) {
                WorkDataBusManager.postFindWorkerTabReSet(1)
            } else {
                if (job != null) {
                    if (job?.pid == jobInfo.pid) WorkDataBusManager.postRefreshFindWorkerItemTab(jobInfo)
                }
                job = jobInfo
            }
        }
        mViewModel.mVoiceInputLiveData.observe(this) {
            setVoiceData(it.first, it.second)
        }
        // The event carries a tab index. The matching page reapplies its post filters only while
        // resumed, and always broadcasts its current filter term.
        WorkDataBusManager.observeFindWorkerTabFilterDefault(this) {
            if (it == tabPosition && tabChange && job != null) {
                setFilterData(checkNotNull(job), true)
            }
            if (it == tabPosition) {
                WorkDataBusManager.postFindWorkerFilterTerm(FindWorkerFilterTerm(mCityCode, mWorkTypeCode, mUserTypeCode, mPid, tabPosition))
            }
        }
        // A hidden-change event for this page's post pid reloads the post info.
        WorkDataBusManager.observeRefreshItemChangeHidden(this) {
            if (job != null && it == job?.pid) {
                refreshMyJobCard()
            }
        }
        // Opens the not-interested dialog with the reasons loaded for the item.
        mViewModel.mUninterestedReasonLiveData.observe(this) {
            val item = it.first
            DialogUninterestedWork.showDialog(
                activity, it.second.toMutableList(), workerEntity = item
            ) { reason, _, _ ->
                if (item.layoutType == 2) {
                    // Marketing cards (layoutType 2) are removed locally and from the view model
                    // cache instead of sending a reason.
                    mDataAdapter?.remove(item)
                    JgjCommonToast.instance()
                        .showShortToast(context, "将减少此类求职者推荐", 1)
                    mViewModel.removeMarketingCard(
                        item.marketingCard?.promotionKey
                    )
                    return@showDialog
                }
                // A worker without a uid submits nothing; the row leaves the list only when the
                // submit result arrives below.
                if (TextUtils.isEmpty(item.user_info?.uid?.toString())) return@showDialog
                mViewModel.submitUninterestedReason(item, reason)
            }
        }
        mViewModel.mSubmitUninterestedReasonLiveData.observe(this) {
            mDataAdapter?.remove(it)
            JgjCommonToast.instance()
                .showShortToast(context, "将减少此类求职者推荐", 1)
        }
        // Cards that arrive after the list are inserted into the rows already shown, restarting
        // from the first card. This happens only when the pair's flag is true.
        mViewModel.marketingCardsLive.observe(this) {
            if (showMarketingCard && it != null && it.first) {
                _nextCard = it.second.firstOrNull()
                insertMarketingCardToCurrentList(it.second)
            }
        }
    }

    /**
     * Binds the adapter and wires item clicks, filter-bar callbacks, refresh and load-more, scroll
     * behaviour and the scroll-to-top button.
     */
    private fun initView() {
        mViewBinding.rvWorker.setAdapter(mDataAdapter)
        // Tapping the perfect card requests the detail of the current post's pid.
        mDataAdapter?.setOnPerfectCardClickListener {
            job?.let { jobInfo ->
                mViewModel.getDetail(jobInfo.pid)
            }
        }
        //营销卡点击事件
        mDataAdapter?.setOnMarketingCardClickListener { item, view ->
            if (view.id == R.id.ib_close) {
                // The close button removes the first marketing card with the same promotionKey, if
                // there is one, and drops it from the view model cache.
                val mAdapter = mDataAdapter ?: return@setOnMarketingCardClickListener
                val indexOfFirst =
                    mAdapter.data.indexOfFirst { it.layoutType == 2 && it.marketingCard?.promotionKey == item.marketingCard?.promotionKey }
                if (indexOfFirst in mAdapter.data.indices) {
                    mAdapter.removeAt(indexOfFirst)
                }
                mViewModel.removeMarketingCard(
                    item.marketingCard?.promotionKey
                )
                return@setOnMarketingCardClickListener
            }

            val hostActivity = activity ?: return@setOnMarketingCardClickListener
            val mediasInfo = BannerInfoResult.MediasInfo().also {
                it.url_type = item.marketingCard?.urlType ?: 0
                it.android_url = item.marketingCard?.androidUrl
                it.ios_url = item.marketingCard?.iosUrl
                // Jump URL falls back in order: url if not blank, then h5Url if not blank, then
                // androidUrl.
                it.url = item.marketingCard?.url?.takeIf { u -> u.isNotBlank() } ?: item.marketingCard?.h5Url?.takeIf { u -> u.isNotBlank() }
                            ?: item.marketingCard?.androidUrl
            }
            ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                ?.actionStartBannerJump(hostActivity, mediasInfo)
        }
        // The item close icon loads the not-interested reasons for that worker, which the reason
        // observer then shows.
        mDataAdapter?.setOnItemChildClickListener(object :
            FindWorkerV3Adapter.OnItemChildClickListener {
            override fun onChildClickListener(data: WorkerEntity, view: View) {
                when (view.id) {
                    R.id.iv_item_close -> {
                        mViewModel.getWorkerUnInterReason(data)
                    }
                }
            }
        })
        mViewBinding.viewFilterWorker.addOnItemClickListener {
            when (it) {
                // Opening the work-type picker: before the user has chosen an employment type, the
                // post's type seeds the last selection.
                R.id.cl_work_type -> {
                    // 未选择过用工类型时取岗位的用工类型
                    mLastSelectEmploymentType = mLastSelectEmploymentType ?: job?.employmentType
                    // The full-time or part-time sheet appears only for posts with employment type
                    // 2 and when the config switch is on; other cases go straight to the selector
                    // with work type 1.
                    if (job?.employmentType == 2 && SetupConfigManager.jgjFindWorkerFilterEmploymentType) {
                        // 弹出全职/兼职选择底部弹窗
                        FloatingIceSingleChoiceBottomSheet.Builder<EmploymentTypeOption>(requireContext())
                            .setTitleText("请选择您要查看全职还是兼职牛人")
                            .setOptions(mEmploymentTypeOptions)
                            .setOnChooseListener { sheet, item ->
                                var employmentType: Int? = null
                                // Option mapping: transaction value 1 gives employment type 1 and
                                // work type 1, value 2 gives type 2 and work type 2, and anything
                                // else gives a null type with work type 1.
                                var workType = 2
                                when (item?.transactionValue) {
                                    1 -> {
                                        employmentType = 1
                                        workType = 1
                                    }
                                    2 -> {
                                        employmentType = 2
                                    }
                                    else -> {
                                        employmentType = null
                                        workType = 1
                                    }
                                }
                                // 用工类型变化时不带入上次选中的工种
                                WorkTypeSelectorUtils.selectWorkType(this@FindWorkerItemFragment,
                                    if (mLastSelectEmploymentType != employmentType) mutableListOf() else mLastSelectWorkTypeList, workType = workType) { selected ->
                                    mLastSelectEmploymentType = employmentType
                                    // The chosen type is stored only after a work type is picked,
                                    // so dismissing the selector keeps the previous employment
                                    // type.
                                    mRequestEmploymentType = employmentType
                                    val selectedList = selected.toMutableList()
                                    mLastSelectWorkTypeList.clear()
                                    mLastSelectWorkTypeList.addAll(selectedList)
                                    mViewBinding.viewFilterWorker.showSelectWorkType(mLastSelectWorkTypeList, true)
                                }
                                sheet.dismiss()
                            }
                            .build()
                            .show()
                    } else {
                        // Without the sheet, the selector opens with the current selection and
                        // work type 1, and the employment type is left unchanged.
                        WorkTypeSelectorUtils.selectWorkType(this@FindWorkerItemFragment, mLastSelectWorkTypeList, workType = 1) { selected ->
                            val selectedList = selected.toMutableList()
                            mLastSelectWorkTypeList.clear()
                            mLastSelectWorkTypeList.addAll(selectedList)
                            mViewBinding.viewFilterWorker.showSelectWorkType(mLastSelectWorkTypeList, true)
                        }
                    }
                }
                R.id.cl_staff_compose -> {
                    mViewBinding.viewFilterWorker.showStaffComposeFilterPopup()
                }
                R.id.iv_voice_input -> {
                    showVoiceRecognizerDialog()
                }
                R.id.fl_filter -> {
                    // The advanced filter entry goes through BlockUtils with a notice dialog and
                    // resets the filters to the post's values in the callback; mFilterLauncher is
                    // not started here.
                    BlockUtils.blockForDaltaToByAdvancedFilterWithDialog(
                        requireContext(),
                        lifecycleScope,
                        "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                        "Rturn_daltatoB",
                        "筛选"
                    ) {
                        resetFilter()
                    }
                }
            }
        }
        // City choice updates the mark title, the global active city name and the tab-checked
        // state, then refreshes the list.
        mViewBinding.viewFilterWorker.addOnCityCodeSelectedCallListener {
            mCityCode = it
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedCityName())
            WorkGlobal.instance.activeFindWorkCityName =
                mViewBinding.viewFilterWorker.getSelectedCityName()
            updateTab()
            autoRefresh()
        }
        // Work-type choice also passes the codes to the adapter before the tab state is updated
        // and the list refreshed.
        mViewBinding.viewFilterWorker.addOnWorkTypeCodeSelectedCallListener {
            mWorkTypeCode = it
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedWorkTypeName())
            mDataAdapter?.setMFilterWorkTypeIds(it)
            updateTab()
            autoRefresh()
        }
        // Staff-composition choice refreshes the list without touching the tab-checked state.
        mViewBinding.viewFilterWorker.addOnStaffComposeCodeSelectedCallListener {
            mUserTypeCode = it
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedUserTypeName())
            autoRefresh()
        }

        // Pull-to-refresh reloads from the first page; load-more asks for the next page.
        mViewBinding.refreshLayout.setOnRefreshListener { loadWorkerList(true) }
        mViewBinding.refreshLayout.setOnLoadMoreListener { loadWorkerList(false) }

        if (tabPosition == 0) initFloatBannerView()
        // The floating banner hides while scrolling and shows again when idle. Dragging starts the
        // parent's browse-tips timer, and idle re-evaluates the one-screen flag.
        mViewBinding.rvWorker.addOnScrollListener(object : RvAutoLoadOnScrollListener(true) {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatBannerAnimationHelper?.showFloatBannerView()
                    judgeSurpassOneScreen()
                } else {
                    mFloatBannerAnimationHelper?.hideFloatBannerView()
                    when (newState) {
                        RecyclerView.SCROLL_STATE_DRAGGING -> {
                            (parentFragment as? FindWorkerDataFragment)?.startSlideForBrowseWorkerTipsTimer()
                        }
                    }
                }
                val layoutManager = recyclerView.layoutManager
                if (layoutManager is LinearLayoutManager) {
                    // Scroll-to-top shows when the first visible row is 5 or more and hides at 0;
                    // rows 1 to 4 keep whatever state it already had.
                    val firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
                    when {
                        firstVisibleItem == 0 -> mViewBinding.ivScrollToTop.visibility = View.GONE
                        firstVisibleItem >= 5 -> mViewBinding.ivScrollToTop.visibility = View.VISIBLE
                    }
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (tabPosition == 0) {
                    // The sum of dy gives the distance from the top. For example, at density 3,
                    // 24dp is 72px, so at 72px or more the tips banner moves to its scrolled
                    // position.
                    offsetY += dy
                    val percent: Float = min(1f, offsetY / 24.dp.toFloat())
                    // Below 16px it returns to its top position; between 16px and 24dp it stays as
                    // it was.
                    val hide = percent == 1f
                    if (hide) {
                        mViewBinding.viewWorkerTipsBanner.setLayoutPosition(false)
                    } else if (offsetY < 16) {
                        mViewBinding.viewWorkerTipsBanner.setLayoutPosition(true)
                    }
                }
            }

            override fun autoLoadData() {
                // Automatic load-more fires only once the adapter holds more than 5 rows, so a
                // short first page does not chain requests.
                if (mDataAdapter?.data.orEmpty().size > 5) {
                    mViewBinding.refreshLayout.autoLoadMoreNosense()
                }
            }
        })
        mViewBinding.ivScrollToTop.setOnClickListener {
            mViewBinding.viewWorkerTipsBanner.setLayoutPosition(true)
            offsetY = 0
            // Scrolls to the first row after any headers, not to the header itself.
            mViewBinding.rvWorker.scrollToPosition(mDataAdapter?.headerLayoutCount ?: 0)
            mViewBinding.ivScrollToTop.visibility = View.GONE
        }
    }

    /**
     * Applies a post's work types and city as the current filter. The work-type codes are joined
     * with commas, so codes 101 and 102 give "101,102". Loading happens only when the work types
     * or the city changed, or the post has no tags.
     */
    private fun setFilterData(bean: MyRecruitItemBean, isTabChange: Boolean = false) {
        var needUpdate = false
        mLastSelectEmploymentType = job?.employmentType
        mRequestEmploymentType = job?.employmentType
        mLastSelectWorkTypeList.clear()
        // A post without level-3 tags clears the work-type filter and always forces a reload.
        if (bean.lv3_work_type_tags.isNullOrEmpty()) {
            needUpdate = true
            mWorkTypeCode = null
            mDataAdapter?.setColId(null)
        } else {
            val tempWorkType = bean.lv3_work_type_tags?.joinToString(",") { it.code ?: "" }
            if (mWorkTypeCode != tempWorkType) {
                mWorkTypeCode = tempWorkType
                needUpdate = true
            }
            bean.lv3_work_type_tags?.forEach {
                // code and pid go through toLong here, so each tag needs numeric codes.
                mLastSelectWorkTypeList.add(
                    WorkTypeDto(
                        id = it.code.toLong(),
                        pid = it.pid.toLong(),
                        level = it.level,
                        name = it.name
                    )
                )
            }
            mViewBinding.viewFilterWorker.showSelectWorkType(mLastSelectWorkTypeList, false)
            mDataAdapter?.setMFilterWorkTypeIds(mViewBinding.viewFilterWorker.getMLastSelectWorkTypeList().joinToString(",") { it.id.toString() })
            val firstWork = bean.lv3_work_type_tags?.firstOrNull()?.code.orEmpty()
            // The adapter's column id is the first tag's code, or empty when that code is null.
            mDataAdapter?.setColId(firstWork)
        }
        if (this.mCityCode != bean.city_code) {
            this.mCityCode = bean.city_code
            needUpdate = true
        }
        if (needUpdate) {
            val cityModel = CityDataBean("", mCityCode.orEmpty(), "")
            mViewBinding.viewFilterWorker.showSelectCity(mutableListOf(cityModel), false)
            mPid = bean.pid
            mDataAdapter?.setJobPid(mPid)   //赋值岗位pid
            mDataAdapter?.setJobWorkIds(mWorkTypeCode ?: "")
            // A direct load on first use; a tab change goes through autoRefresh so the refresh
            // animation shows.
            if (!isTabChange) loadWorkerList() else autoRefresh()
        }
        WorkGlobal.instance.activeFindWorkCityName = mViewBinding.viewFilterWorker.getSelectedCityName()
        updateTab()
    }

    /**
     * Sends the current filters to the view model. A refresh restarts the marketing countdown and
     * card pointer, so the first page is interleaved from the first card.
     */
    private fun loadWorkerList(isRefresh: Boolean = true) {
        if (isRefresh) {
            _space = SetupConfigManager.resumePromotionInterval
            _nextCard = mViewModel.marketingCardsLive.value?.second?.firstOrNull()
        }
        // Each advanced filter becomes key to comma-joined values, with a null key stored as "".
        // Insertion order follows mFilters, and a repeated key keeps its last values.
        val params = LinkedHashMap<String, String>().also {
            mFilters.forEach { f ->
                it[f.key ?: ""] = f.values.joinToString(",")
            }
        }
        // The last argument is true only when no advanced filter payload is active and the divider
        // config is 1. The current rows are passed along with the other filters.
        mViewModel.getWorkerList(
            mWorkTypeCode,
            mCityCode,
            mSortCode,
            mUserTypeCode,
            mPid,
            isRefresh,
            tabPosition,
            mDataAdapter?.data,
            mRequestEmploymentType,
            params,
            mFilterPayloadCount <= 0 && SetupConfigManager.resumeListDivider == 1,
        )
    }

    /**
     * Builds a prompt from the current city and work types, creates the helper lazily, and on a
     * result closes the dialog and hands the text to the view model.
     */
    private fun showVoiceRecognizerDialog() {
        val templateContent = mViewModel.getVoiceRecognizerTemplateContent(mCityCode, mLastSelectWorkTypeList)
        if (mVoiceRecognizerDialogHelper == null) {
            mVoiceRecognizerDialogHelper = VoiceRecognizerDialogHelper(requireActivity())
        }
        mVoiceRecognizerDialogHelper?.showVoiceRecognizerDialog(templateContent, true, true) {
            mVoiceRecognizerDialogHelper?.dismissVoiceRecognizerDialog()
            mViewModel.handleRecognitionResultRandomData(it)
        }
    }

    /**
     * Applies a voice-recognised city and work types. Either part may be absent, and only the
     * present parts change; the list is refreshed in every case.
     */
    private fun setVoiceData(city: CityDataBean?, workList: List<WorkTypeDto>) {
        if (city != null) {
            this.mCityCode = city.code
            mViewBinding.viewFilterWorker.showSelectCity(mutableListOf(CityDataBean("", mCityCode.orEmpty(), "")), false)
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedCityName())
        }
        if (workList.isNotEmpty()) {
            mLastSelectWorkTypeList.clear()
            mLastSelectWorkTypeList.addAll(workList)
            // Codes are the work-type ids joined by commas, so ids 3 and 7 give "3,7".
            mWorkTypeCode = workList.joinToString(",") { it.id.toString() }
            mViewBinding.viewFilterWorker.showSelectWorkType(mLastSelectWorkTypeList, false)
            val firstWork = workList.first().id.toString()
            mDataAdapter?.setColId(firstWork)
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedWorkTypeName())
        }
        mDataAdapter?.setJobWorkIds(mWorkTypeCode ?: "")
        autoRefresh()
    }

    /**
     * On the first resume with a post, its filters are applied; after that the post info is
     * reloaded on every resume. The bottom text is resent only when this resume did not follow an
     * onStop.
     */
    override fun onResume() {
        super.onResume()
        if (isFirstLoad) {
            job?.let {
                setFilterData(it, false)
                isFirstLoad = false
            }
        }
        refreshMyJobCard()
        tabChange = true
        if (isOnStop) {
            isOnStop = false
        } else {
            changeBottomText(surpassOneScreen)
        }
    }

    private var isOnStop = false
    override fun onStop() {
        super.onStop()
        tabChange = false
        isOnStop = true
    }

    /**
     * A missing post requests pid 0.
     */
    private fun refreshMyJobCard() {
        mViewModel.getPublishInfoByPid(job?.pid ?: 0)
    }

    /**
     * Starts the refresh layout's refresh, which calls loadWorkerList(true) through the refresh
     * listener.
     */
    fun autoRefresh() {
        mViewBinding.refreshLayout.autoRefresh()
    }

    /**
     * Only the page whose tabPosition equals index scrolls to the top and refreshes.
     */
    fun refresh(index: Int) {
        if (index == tabPosition) {
            mViewBinding.rvWorker.scrollToPosition(0)
            autoRefresh()
        }
    }

    /**
     * Tab 0 only: shows the floating banner with its two placement keys and page path, and binds
     * the animation helper that scrolling drives.
     */
    private fun initFloatBannerView() {
        mFloatBannerAnimationHelper = FloatBannerAnimationHelper()
        mViewBinding.viewFloatBanner.visibility = View.VISIBLE
        mViewBinding.viewFloatBanner.initFloatBannerData("worker-layer-1,worker-layer-2", "/find/worker")
        mFloatBannerAnimationHelper?.bindView(mViewBinding.viewFloatBanner)
    }

    /**
     * Inserts one perfect card for a post published more than a day ago that is approved with
     * status 1 or 3, not full or expired, and not yet "perfect". The list must already have at
     * least showPerfectPosition rows.
     */
    private fun checkShowPerfectCard(jobInfo: MyRecruitItemBean?) {
        if (showPerfectPosition > 0 && !addPerfectCard && jobInfo != null) {
            val currentTime = System.currentTimeMillis()
            // A post without create_time counts as created now, so it never passes the one-day
            // check.
            val startTime = jobInfo.create_time ?: currentTime
            // 岗位发布超过一天
            if ((currentTime - startTime / 1000 * 1000) > 24 * 60 * 60 * 1000L) {
                // The size check keeps the index showPerfectPosition - 1 in range. For example,
                // position 5 needs 5 rows and inserts at index 4.
                val data = mDataAdapter?.data.orEmpty()
                if (data.size >= showPerfectPosition && jobInfo.approval_status in setOf(1, 3) && !jobInfo.is_full && !jobInfo.is_expired) {
                    // The post counts as perfect when a tag has a positive type, or its salary has
                    // a note or unit and the note is not "面议"; then no card is added.
                    val specialTrait = jobInfo.tags?.firstOrNull { (it.type ?: 0) > 0 }
                    val isPerfectCard = specialTrait != null || (jobInfo.salary != null
                            && (!TextUtils.isEmpty(jobInfo.salary?.note)
                            || !TextUtils.isEmpty(jobInfo.salary?.unit))
                            && jobInfo.salary?.note != "面议")
                    if (!isPerfectCard) {
                        // Skipped when the row at that slot is already a perfect card (layoutType
                        // 1).
                        val firstOrNull = mDataAdapter?.data?.get(showPerfectPosition - 1)
                        if (firstOrNull != null && firstOrNull.layoutType != 1) {
                            val perfectCard = WorkerEntity(layoutType = 1)
                            mDataAdapter?.addData(showPerfectPosition - 1, perfectCard)
                            addPerfectCard = true
                        }
                    }
                }
            }
        }
    }

    /**
     * Tab 0 only: ties the tips banner and its util to the view lifecycle, clears queued banners,
     * and routes the util's show, close and hide callbacks to the banner view.
     */
    private fun initStreamerUtil() {
        if (tabPosition != 0) return
        viewLifecycleOwner.lifecycle.addObserver(mViewBinding.viewWorkerTipsBanner)
        viewLifecycleOwner.lifecycle.addObserver(WorkerTipsBannerUtil.instance)
        WorkerTipsBannerUtil.instance.clearStreamerQueue()
        WorkerTipsBannerUtil.instance.addStreamerListener(
            {
                mViewBinding.viewWorkerTipsBanner.showBanner(it)
            },
            {
                mViewBinding.viewWorkerTipsBanner.closeBanner()
            },
            {
                mViewBinding.viewWorkerTipsBanner.visibility = View.GONE
            })
        mViewBinding.viewWorkerTipsBanner.setOnClickCloseListener { WorkerTipsBannerUtil.instance.closeBanner() }
        mViewBinding.viewWorkerTipsBanner.setOnClickBannerListener {
            WorkerTipsBannerUtil.instance.closeBanner()
        }
        mViewBinding.viewWorkerTipsBanner.setOnAnnualPlanItemResult {
            mViewModel.checkAnnualPlanBanner()
        }
        // Display conditions are checked in a coroutine because createInitializationParams
        // suspends for database and location work.
        val jobList = (parentFragment as? IFindWorkerDataPage)?.getAllJobList()
        lifecycleScope.launch {
            WorkerTipsBannerUtil.instance.checkStreamerShowCondition(jobList, createInitializationParams())
        }
        // Any non-null annual-plan result closes the current tips banner.
        mViewModel.annualPlanLiveData.observe(viewLifecycleOwner) { index ->
            index ?: return@observe
            WorkerTipsBannerUtil.instance.closeBanner()
        }
        mViewModel.checkAnnualPlanBanner()
    }

    /**
     * Forwarded from the parent on tab 0 only. Hiding also tells the banner view.
     */
    fun onParentFragmentHidden(hidden: Boolean) {
        if (tabPosition == 0) {
            WorkerTipsBannerUtil.instance.onParentFragmentChanged(hidden)
            if (hidden) {
                mViewBinding.viewWorkerTipsBanner.onParentFragmentHidden()
            }
        }
    }

    fun startSlideForBrowseWorkerTipsTimer() {
        mViewBinding.viewWorkerTipsBanner.startSlideForBrowseWorkerTipsTimer()
    }

    fun resetFilter() {
        job?.let {
            setFilterData(it, false)
        }
    }

    /**
     * Treated as past one screen once the first visible row index is 3 or more; non-linear layouts
     * count as not past.
     */
    private fun judgeSurpassOneScreen() {
        val layoutManager = mViewBinding.rvWorker.layoutManager
        surpassOneScreen = if (layoutManager is LinearLayoutManager)
            layoutManager.findFirstVisibleItemPosition() >= 3
        else
            false
        changeBottomText(surpassOneScreen)
    }

    /**
     * The flag is stored and reported only when the host activity implements
     * IWorkSlideDistanceChange.
     */
    private fun changeBottomText(surpassOneScreen: Boolean) {
        if (activity is IWorkSlideDistanceChange) {
            this.surpassOneScreen = surpassOneScreen
            (activity as IWorkSlideDistanceChange).onDistanceChange(surpassOneScreen)
        }
    }

    /**
     * Builds the prefill data for publishing a post. Work types come from the current selection,
     * or from the post's tags when the selection is empty. The address comes from GPS or, failing
     * that, the selected city's centre.
     */
    suspend fun createInitializationParams(): PublishRecruitInitializationBean {
        var selectedWorkTypes: List<WorkTypeDto>? = mLastSelectWorkTypeList.takeIf { it.isNotEmpty() }
        if (selectedWorkTypes == null) {
            val listWorkTypeDto = job?.lv3_work_type_tags?.map {
                WorkTypeDto(
                    id = it.code.toLongOrNull() ?: 0L,
                    pid = it.pid.toLong(),
                    level = it.level,
                    name = it.name
                )
            }
            selectedWorkTypes = listWorkTypeDto
        }
        // 优先取第一个企业专属工种，否则取前5个工种
        val level3 = selectedWorkTypes?.filter { it.effectiveCompanyExclusive() }?.take(1)?.takeIf { it.isNotEmpty() }
            ?: selectedWorkTypes?.take(5).orEmpty()
        // Database and network lookups run on the IO dispatcher.
        return withContext(Dispatchers.IO) {
            val workTypeService = WorkTypeService(requireContext())
            val level2 = workTypeService.queryOwnLevel2(level3.mapNotNull { it.id }).map { WorkTypeDto.create(it) }
            val locationInfo = CommonLocationInfoUtil.getLocationInfoFromGps()
            // GPS counts only with city name, city code and detail address all present and both
            // coordinates positive.
            val gpsAddress = if (!TextUtils.isEmpty(locationInfo.cityName)
                && !TextUtils.isEmpty(locationInfo.cityCode)
                && !TextUtils.isEmpty(locationInfo.detailAddress)
                && locationInfo.longitude > 0.0 && locationInfo.latitude > 0.0
            ) {
                WorkPublishRecruitUtil.commonLocationInfoToRxBusAddress(locationInfo)
            } else {
                null
            }
            // 无有效定位时，取所选城市中心点逆地理编码
            val address = gpsAddress ?: run {
                // Fallback: looks up the selected city by name, takes its centre and
                // reverse-geocodes it within 1000 metres. A missing centre or address, or any
                // exception, yields a null address.
                try {
                    val search = DistrictSearch(AppGlobal.instance.application)
                    val query = DistrictSearchQuery()
                    query.setKeywords(mViewBinding.viewFilterWorker.getSelectedCityName())
                    query.setShowBoundary(false)
                    search.setQuery(query)
                    val result = search.searchDistrict()
                    val center = result.district.firstOrNull()?.center ?: return@run null
                    val geocodeSearch = GeocodeSearch(AppGlobal.instance.application)
                    val regeocodeQuery = RegeocodeQuery(center, 1000f, "autonavi")
                    val regeocodeAddress = geocodeSearch.getFromLocation(regeocodeQuery) ?: return@run null
                    RxBusAddressBean().apply {
                        cityName = regeocodeAddress.city
                        cityCode = regeocodeAddress.cityCode
                        adName = regeocodeAddress.district
                        adCode = regeocodeAddress.adCode
                        snippet = regeocodeAddress.formatAddress
                        latitude = center.latitude
                        longitude = center.longitude
                    }
                } catch (e: Exception) {
                    null
                }
            }
            // The first value is 2 when the used work types include a company-exclusive one, else
            // 1. The employment type defaults to 1 when none was chosen.
            PublishRecruitInitializationBean(
                if (level3.any { it.effectiveCompanyExclusive() }) 2 else 1,
                mLastSelectEmploymentType ?: 1,
                ArrayList(level2),
                ArrayList(level3),
                address,
                null
            )
        }
    }

    /**
     * Marks this tab as checked in the parent only while the current work type and city still
     * equal the post's own, compared as the same comma-joined string.
     */
    private fun updateTab() {
        val workTypeCode = job?.lv3_work_type_tags?.joinToString(",") { it.code ?: "" }
        val cityCode = job?.city_code
        val currentIsChecked = workTypeCode == mWorkTypeCode && cityCode == mCityCode
        (parentFragment as? IFindWorkerDataPage)?.let {
            it.setTabSelectStatus(it.getFragmentIndex(this), currentIsChecked)
        }
    }

    private var mDataAdapter: FindWorkerStatusAdapter? = null
    /**
     * Interleaves marketing cards into a new page. A card follows the normal worker that brings
     * _space to 0, and the counter then restarts from the interval. For example, with interval 5
     * and _space 2, a page of 4 workers gets a card after its 2nd, leaving _space at 3.
     */
    private fun combinationMarketingCardCompletion(
        workers: List<WorkerEntity>,
        cards: List<WorkerEntity>
    ): List<WorkerEntity> {
        if (_nextCard == null) return workers.toList()
        val data = workers
        // If the page holds fewer normal workers than the remaining interval, no card is inserted.
        // `_space` is reduced by the normal workers only, so it stays positive before the next page.
        return if (data.filter { it.layoutType == 0 }.size < _space) {
            // A page with fewer normal workers than _space only lowers the counter; 3 workers with
            // _space 5 leave it at 2.
            _space -= data.count { it.layoutType == 0 }
            data.toList()
        } else {
            val result = mutableListOf<WorkerEntity>()
            data.forEach { worker ->
                result.add(worker)
                if (worker.layoutType == 0) {
                    --_space
                    if (_space <= 0) {
                        _nextCard?.let { result.add(it) }
                        // The next card is the one after the current card in the list; past the
                        // end getOrNull gives null and insertion stops.
                        val indexOf = cards.indexOf(_nextCard)
                        // The counter restarts after every card, so each further card needs a full
                        // interval of normal workers.
                        _nextCard = if (indexOf == -1 || indexOf >= cards.size) null else cards.getOrNull(indexOf + 1)
                        _space = SetupConfigManager.resumePromotionInterval
                    }
                }
            }
            result
        }
    }

    private fun insertMarketingCardToCurrentList(
        cards: List<WorkerEntity>
    ) {
        // Same countdown as combinationMarketingCardCompletion, but it inserts cards into the rows
        // already in the adapter, for cards that arrive after the list.
        if (_nextCard == null) return
        val data = mDataAdapter?.data ?: return
        if (data.filter { it.layoutType == 0 }.size < _space) {
            _space -= data.count { it.layoutType == 0 }
        } else {
            var index = 0
            // Stops at the end of the rows or once no card remains.
            while (index < data.size && _nextCard != null) {
                val indexOf = index++
                val worker = data.getOrNull(indexOf) ?: break
                if (worker.layoutType == 0) {
                    --_space
                    if (_space <= 0) {
                        _nextCard?.let {
                            // index was already advanced past the worker, so the card goes right
                            // after it; the second increment skips the inserted card.
                            mDataAdapter?.addData(index, it)
                            index++
                        }
                        val cardIndex = cards.indexOf(_nextCard)
                        _nextCard = if (cardIndex == -1 || cardIndex >= cards.size) null else cards.getOrNull(cardIndex + 1)
                        _space = SetupConfigManager.resumePromotionInterval
                    }
                }
            }
        }
    }

    /**
     * Keeps the floating banner 76dp above the collapse offset, counting a negative offset as 0.
     * For example, offset 40 gives 40 + 76dp. The layout is updated only when the margin really
     * changes.
     */
    override fun onCollapsedOffsetChanged(offset: Int) {
        val layoutParams = mViewBinding.viewFloatBanner.layoutParams as? MarginLayoutParams
        layoutParams?.let {
            val bottomMargin = layoutParams.bottomMargin
            val advanceOffset = offset.coerceAtLeast(0) + 76.dp
            if (bottomMargin != advanceOffset) {
                mViewBinding.viewFloatBanner.updateLayoutParams {
                    (this as? MarginLayoutParams)?.bottomMargin = advanceOffset
                }
            }
        }
    }
}
