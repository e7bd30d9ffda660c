/*
 * Shows a filterable list of workers with city, work type, staff composition, voice and advanced
 * filters, and pages it through FindWorkerV2ViewModel. City, work types and user type are restored
 * from SPCompatUtils in onViewCreated before the first load, and filter changes call autoRefresh
 * so the refresh listener reloads page 1. Results arrive through mWorkerListLiveData: page 1
 * replaces the adapter data and later pages are appended. Marketing cards are placed between
 * regular workers by a shared countdown (_space) and a next-card pointer (_nextCard). Both new
 * pages and cards that arrive after the list is shown use this countdown.
 */
package com.torlanex.workimpl.ui.findworker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout
import com.torlanex.workimpl.bean.bean.ResumeFilter
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.decoration.ResumeRecommendDividerDecoration
import com.torlanex.workimpl.ui.findwork.AppBarStateChangeListener
import com.torlanex.workimpl.ui.findwork.IWorkSlideDistanceChange
import com.torlanex.workimpl.ui.findwork.dialog.DialogUninterestedWork
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerStatusAdapter
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter
import com.torlanex.workimpl.util.recruit.WorkPublishRecruitUtil
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.json.JsonProxy
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.keel.model.dto.banner.BannerInfoResult
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.common.voice.dialog.VoiceRecognizerDialogHelper
import com.jz.common.widget.floatbanner.FloatBannerAnimationHelper
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentEmptyFindWorkerBinding
import kotlin.math.abs
import kotlin.math.min

/**
 * 找工人列表
 */
class FindWorkerEmptyFragment : BasicFragment<FindWorkerV2ViewModel>() {
    lateinit var mViewBinding: WorkFragmentEmptyFindWorkerBinding
    /**
     * Registered in onViewCreated and launched only from the advanced filter click (fl_filter) in
     * initFilterView.
     */
    lateinit var mFilterLauncher: ActivityResultLauncher<Intent>
    /**
     * Receives 1 when the app bar is collapsed and 2 in every other state.
     */
    private var mOnBgChangeListener: ((Int) -> Unit)? = null
    /**
     * Comma-joined work type ids, for example "3,7". It stays null until setFitterViewData or the
     * work type callback sets it, and null is passed as-is to getWorkerList.
     */
    private var mWorkTypeCode: String? = null //当前筛选的工种
    private var mCityCode: String? = null

    /**
     * 0 means nothing was restored or chosen. Positive values are mapped to labels in
     * onViewCreated: 1, 2, or any other value.
     */
    private var mUserTypeCode = 0 //群组userType

    /**
     * Stays null if the fragment had no activity when the view was created, so every use goes
     * through a safe call.
     */
    private var mDataAdapter: FindWorkerStatusAdapter? = null
    /**
     * Created on the first voice dialog and reused after that. onDestroyView removes it as a
     * lifecycle observer and drops the reference.
     */
    private var mVoiceRecognizerDialogHelper: VoiceRecognizerDialogHelper? = null

    //悬浮banner tips
    private var mFloatBannerAnimationHelper: FloatBannerAnimationHelper? = null


    //记录用户最后一次选择的工种
    val mLastSelectWorkTypeList: MutableList<WorkTypeDto> = mutableListOf()
    /**
     * The first post to WorkDataBusManager sends 2. Each post from onResume or
     * onParentFragmentHidden sets it to 3 afterwards, so every later post sends 3.
     */
    var isCheckDialogQueue = 2

    fun setOnBgChangeListener(changeListener: ((Int) -> Unit)) {
        mOnBgChangeListener = changeListener
    }

    /**
     * The float banner helper is released but not nulled. initFloatBannerView builds a new one
     * when the view is created again.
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
        return ViewModelProvider(this)[FindWorkerV2ViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Uses the fragment's own layoutInflater without attaching to the container. The binding
        // is reassigned on each view creation.
        mViewBinding = WorkFragmentEmptyFindWorkerBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Runs only for RESULT_OK with data. mFilters is replaced wholesale, becoming empty if
        // "arg_filters" is absent. The payload count is the sum of the regular and vip counts, for
        // example 2 + 1 = 3.
        mFilterLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            if (it.resultCode != Activity.RESULT_OK) return@registerForActivityResult
            val data = it.data ?: return@registerForActivityResult
            mFilters.clear()
            mFilters.addAll(
                data.getParcelableArrayListExtra<ResumeFilter>("arg_filters")
                    ?: emptyList<ResumeFilter>()
            )
            val regularPayloadCount =
                data.getIntExtra("arg_regular_filters_payload_count", 0)
            val vipPayloadCount =
                data.getIntExtra("arg_vip_filters_payload_count", 0)
            mFilterPayloadCount = regularPayloadCount + vipPayloadCount
            // mFilters and mFilterPayloadCount are updated before this, because the refresh
            // reaches loadWorkerList, which reads both.
            mViewBinding.refreshEmpty.autoRefresh()
            mViewBinding.viewFilterWorker.setFilterPayloadCount(
                regularPayloadCount, vipPayloadCount
            )
            // The single divider instance is removed first so that it is never added twice. It is
            // added back only when filters are active and the divider config is 1. loadWorkerList
            // sends repeat under the opposite filter condition.
            mViewBinding.rvListEmptyView.removeItemDecoration(_dividerDecoration)
            if (mFilterPayloadCount > 0 && SetupConfigManager.getResumeListDivider() == 1) {
                mViewBinding.rvListEmptyView.addItemDecoration(_dividerDecoration)
            }
        }
        // The adapter must exist before setFitterViewData pushes ids into it and before initView
        // attaches it to the RecyclerView.
        activity?.let {
            mDataAdapter =
                FindWorkerStatusAdapter(it).apply { this.isEmptyPage = true }
        }
        mDataAdapter?.enableMarkEvent = true
        mCityCode = SPCompatUtils.getFindWorkerEmptyPageFitterCity()
        val selectedWorkTypesJson = SPCompatUtils.getFindWorkerEmptyPageFitterWorkType()
        val selectedList = mutableListOf<WorkTypeDto>()
        // A blank stored string, or JSON that parses to null or to an empty list, leaves
        // selectedList empty, so no work type is preset.
        if (!TextUtils.isEmpty(selectedWorkTypesJson)) {
            val workList =
                JsonProxy.instance()
                    .jsonToList(selectedWorkTypesJson, WorkTypeDto::class.java)

            if (workList != null && workList.isNotEmpty()) {
                selectedList.addAll(workList)
            }
        }

        mUserTypeCode =
            SPCompatUtils.getFindWorkerEmptyPageFitterUserType() //群组userType：1 个人，2 班组，其他为突击队
        // Zero or a negative value shows no staff composition label. 1 and 2 have their own
        // labels, and any other positive value gets the third label.
        if (mUserTypeCode > 0) {
            val userTypeStr =
                if (mUserTypeCode == 1) "个人" else if (mUserTypeCode == 2) "班组" else "突击队"
            mViewBinding.viewFilterWorker.showStaffComposeFilterText(
                SortFilterBean(
                    userTypeStr, true, mUserTypeCode
                )
            )
        }

        // Only the city code is filled in the bean. A blank code yields null, which leaves
        // mCityCode untouched in setFitterViewData.
        val cityDataBean = if (TextUtils.isEmpty(mCityCode)) {
            null
        } else {
            CityDataBean("", mCityCode ?: "", "")
        }

        // Runs before loadWorkerList so that the first request already carries the restored city
        // and work types.
        setFitterViewData(cityDataBean, selectedList)
        initView()
        initFilterView()
        initStreamerUtil()
        mViewBinding.clPublishTipView.checkMyJobBtn()
        mViewBinding.clPublishTipView.setWorkRecordVisible(true)
        loadWorkerList()
        // The promotion interval is stored into _space in the same expression. Marketing cards are
        // requested only when the interval is positive.
        if (SetupConfigManager.getResumePromotionInterval().also { _space = it } > 0) {
            mViewModel.getMarketingCards(false)
        }
    }

    override fun subscribeData() {
        super.subscribeData()
        CommonDataBusManager.observeNotifyLoginSuccessDataBus(this) {
            mViewBinding.clPublishTipView.checkMyJobBtn()
        }
        // first is an emptiness flag and second is the page list, with null treated as empty.
        mViewModel.mWorkerListLiveData.observe(this) { p ->
            val isEmpty = p.first
            var workerList: List<WorkerEntity> = p.second ?: emptyList()

            // Cards are merged only when interleaving is on and the page is not flagged empty. The
            // merge uses the cards already cached in marketingCardsLive.
            if (_space > 0 && !isEmpty) {
                workerList = combinationMarketingCardCompletion(workerList, mViewModel.marketingCardsLive.value?.second ?: emptyList())
            }

            mViewBinding.refreshEmpty.finishRefresh()
            mViewBinding.refreshEmpty.finishLoadMore()
            mViewBinding.refreshEmpty.setEnableLoadMore(true)
            //将数据添加到adapter中
            if (mViewModel.currentPage == 1) {
                mDataAdapter?.run {
                    removeAllFooterView()
                    clearUidData()
                    addNewDataList(workerList)
                }
                if (workerList.isNotEmpty()) {
                    mViewBinding.rvListEmptyView.scrollToPosition(0)
                } else {
                    if (mDataAdapter?.hasEmptyView() == false) {
                        activity?.let { at ->
                            mDataAdapter?.setEmptyView(at, R.layout.work_find_list_worker_empty_view)
                        }
                    }
                }
                mDataAdapter?.setFindWorkerWorkTypeId(mWorkTypeCode ?: "")
                mDataAdapter?.setFindWorkCityIds(mCityCode ?: "")
            } else {
                if (workerList.isNotEmpty()) mDataAdapter?.addData(workerList)
            }

            //本页无数据时标记为没有更多数据
            if (workerList.isEmpty()) {
                mViewBinding.refreshEmpty.setNoMoreData(true)
            } else {
                mViewBinding.refreshEmpty.setNoMoreData(false)
            }
            // Adds the footer using the current page number and the size of this page, including
            // any merged cards.
            mDataAdapter?.addPublicityWatermarkFooterView(
                mViewBinding.rvListEmptyView,
                mViewModel.currentPage,
                workerList.size
            )
        }

        //语音识别相关，重置筛选条件
        mViewModel.mVoiceInputLiveData.observe(this) { p ->
            setFitterViewData(p.first, p.second)
            mViewBinding.refreshEmpty.autoRefresh()
            //添加到本地缓存
            SPCompatUtils.setFindWorkerEmptyPageFitterWorkType(
                JsonProxy.instance().toJson(mLastSelectWorkTypeList)
            )
            SPCompatUtils.setFindWorkerEmptyPageFitterCity(mCityCode ?: "")
        }

        //用户点击不感兴趣时触发的事件
        mViewModel.mUninterestedReasonLiveData.observe(this) { p ->
            DialogUninterestedWork.showDialog(
                activity,
                p.second.toMutableList(),
                null,
                p.first
            ) { reason, _, _ ->
                // 提交原因
                mViewModel.submitUninterestedReason(p.first, reason)
            }
        }

        //提交不感兴趣选择的原因回调
        mViewModel.mSubmitUninterestedReasonLiveData.observe(this) { entity ->
            mDataAdapter?.remove(entity)
            JgjCommonToast.instance()
                .showShortToast(context, "将减少此类求职者推荐", 1)
        }



        // Only a pair whose first is true is used. _nextCard restarts from the first card, but
        // _space keeps its current countdown when the cards are inserted into the shown list.
        mViewModel.marketingCardsLive.observe(this) {
            if (it != null && it.first) {
                _nextCard = it.second.firstOrNull()
                insertMarketingCardToCurrentList(it.second)
            }
        }
    }

    private fun initView() {
        mViewBinding.clPublishTipView.apply {
            // The callback flag decides whether the button to the user's own recruitments is
            // visible.
            setCheckHusJobBtnListener {
                //是否存在招聘
                mViewBinding.barToMyJobs.visibility = if (it) View.VISIBLE else View.GONE
            }
        }

        mViewBinding.appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onOffsetChangedCallBack(
                appBarLayout: AppBarLayout,
                verticalOffset: Int,
                state: State?
            ) {
                // alpha is 1 - |offset| / totalScrollRange, capped at 1. For example, range 200
                // and offset -150 give 0.25. The tips banner is moved back only while alpha is
                // above 0.05, that is, less than 95% collapsed.
                val alphaAnimRange = appBarLayout.totalScrollRange
                val alpha = min(
                    1f,
                    1.0f - abs(verticalOffset).times(1.0f).div(alphaAnimRange.toFloat())
                )
                if (state == State.COLLAPSED) {
                    if (mViewBinding.viewWorkerTipsBanner.visibility == View.VISIBLE) {
                        mViewBinding.viewWorkerTipsBanner.setLayoutPosition(false)
                    }
                    mOnBgChangeListener?.invoke(1)
                } else {
                    if (alpha > 0.05f) {
                        if (mViewBinding.viewWorkerTipsBanner.visibility == View.VISIBLE) {
                            mViewBinding.viewWorkerTipsBanner.setLayoutPosition(true)
                        }
                    }
                    mOnBgChangeListener?.invoke(2)
                }
            }

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            }
        })

        mViewBinding.barPublishJob.setOnClickListener {
            // Visitors get the login dialog and the publish flow is skipped. The same check guards
            // barToMyJobs below.
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
                    ?.showLoginDialog(null)
                return@setOnClickListener
            }

            WorkPublishRecruitUtil.navigationPublishRecruitmentJudgeMyRecruitNew(
                2,
                0,
                "/find/worker"
            )
        }

        mViewBinding.barToMyJobs.setOnClickListener {
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
                    ?.showLoginDialog(null)
                return@setOnClickListener
            }


            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
        }

        mViewBinding.rvListEmptyView.adapter = mDataAdapter
        // The close button removes the first card (layoutType 2) with the same promotionKey and
        // tells the view model about it. Any other click builds a banner jump whose url prefers
        // url, then h5Url, then androidUrl.
        mDataAdapter?.setOnMarketingCardClickListener { entity, view ->
            if (view.id == R.id.ib_close) {
                mDataAdapter?.run {
                    val idx = data.indexOfFirst { d -> d.layoutType == 2 && d.marketingCard?.promotionKey == entity.marketingCard?.promotionKey }

                    // indexOfFirst returns -1 when no card matches, so the range check skips
                    // removeAt. removeMarketingCard is still called in that case.
                    if (idx in 0 until data.size) {
                        removeAt(idx)
                    }

                    mViewModel.removeMarketingCard(entity.marketingCard?.promotionKey)
                }
            } else {
                activity?.let {
                    val bean = BannerInfoResult.MediasInfo()
                    val mc = entity.marketingCard

                    bean.url_type = mc?.urlType ?: 0
                    bean.android_url = mc?.androidUrl
                    bean.ios_url = mc?.iosUrl
                    bean.url = when {
                        !mc?.url.isNullOrBlank() -> mc?.url
                        !mc?.h5Url.isNullOrBlank() -> mc?.h5Url
                        else -> mc?.androidUrl
                    }

                    ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                        ?.actionStartBannerJump(it, bean)
                }
            }
        }
        // The close icon asks the view model for reasons, and these come back through
        // mUninterestedReasonLiveData to open the dialog.
        mDataAdapter?.setOnItemChildClickListener(object : FindWorkerV3Adapter.OnItemChildClickListener {
            override fun onChildClickListener(item: WorkerEntity, view: View) {
                if (view.id == R.id.iv_item_close) {
                    mViewModel.getWorkerUnInterReason(item)
                }
            }
        })
        mViewBinding.clPublishTipView.tvToPublishClickType = 1
        // Only type 1 is handled. It goes through the BlockUtils dialog with an empty
        // continuation.
        mViewBinding.clPublishTipView.setOnClickExtend { type ->
            if (type == 1) {
                logE("===发布测试=======招工人页面顶部====")
                BlockUtils.blockForDaltaToBySceneWithDialog(
                    requireContext(),
                    1,
                    lifecycleScope,
                    "因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                    "Rturn_daltatoB",
                    "发布岗位"
                ) {}
            }
        }

        // Pull-to-refresh and autoRefresh load page 1 (isRefresh true). Load-more asks for the
        // next page.
        mViewBinding.refreshEmpty.setOnRefreshListener { loadWorkerList(true) }
        mViewBinding.refreshEmpty.setOnLoadMoreListener { loadWorkerList(false) }

        //初始化悬浮banner动画
        initFloatBannerView()
        // When the list goes idle, the float banner is shown and the one-screen flag is
        // recomputed. Any other state hides the banner, and dragging also starts the tips timer.
        mViewBinding.rvListEmptyView.addOnScrollListener(object : RvAutoLoadOnScrollListener(true) {
            override fun autoLoadData() {}
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (RecyclerView.SCROLL_STATE_IDLE == newState) {
                    mFloatBannerAnimationHelper?.showFloatBannerView()
                    judgeSurpassOneScreen()   //判断是否超过1屏
                } else {
                    mFloatBannerAnimationHelper?.hideFloatBannerView()
                    if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {//列表拖动时启动顶部工人tips的滚动计时
                        mViewBinding.viewWorkerTipsBanner.startSlideForBrowseWorkerTipsTimer()
                    }
                }
                if (recyclerView.layoutManager is LinearLayoutManager) {
                    val lm = recyclerView.layoutManager as LinearLayoutManager
                    val p = lm.findFirstVisibleItemPosition()

                    // The button hides at position 0 and shows from position 5. Positions 1 to 4
                    // keep whatever visibility it already had.
                    if (p == 0) {
                        mViewBinding.ibScrollToTop.visibility = View.GONE
                    } else if (p >= 5) {
                        mViewBinding.ibScrollToTop.visibility = View.VISIBLE
                    }
                }
            }
        })

        mViewBinding.ibScrollToTop.setOnClickListener {
            mViewBinding.rvListEmptyView.scrollToPosition(0)
            mViewBinding.ibScrollToTop.visibility = View.GONE
        }
    }

    //已选筛选条件数量
    private var mFilterPayloadCount: Int = 0


    /**
     * 加载首页数据
     * @param isRefresh
     */
    private fun loadWorkerList(isRefresh: Boolean = true) {
        // A refresh restarts interleaving: the countdown goes back to the configured interval and
        // the next card is the first cached card.
        if (isRefresh) {
            _space = SetupConfigManager.getResumePromotionInterval()
            _nextCard = mViewModel?.marketingCardsLive?.value?.second?.firstOrNull()
        }

        // Each filter becomes key to comma-joined values. A null key becomes "", and for duplicate
        // keys the last one wins. The capacity is at least 16.
        val other = buildMap(mFilters.size.coerceAtLeast(16)) {
            for (item in mFilters) {
                put(item.key ?: "", item.values.joinToString(","))
            }
        }

        // repeat is true only when no advanced filters are set and the divider config is 1.
        mViewModel.getWorkerList(
            workTypeCode = mWorkTypeCode,
            cityCode = mCityCode,
            userType = mUserTypeCode,
            isRefresh = isRefresh,
            listData = mDataAdapter?.data,
            filters = other,
            repeat = mFilterPayloadCount <= 0 && SetupConfigManager.getResumeListDivider() == 1
        )
    }


    private fun initFilterView() {
        mViewBinding.viewFilterWorker.addOnItemClickListener {
            when (it) {
                R.id.cl_work_type -> {
                    // The selector's result replaces mLastSelectWorkTypeList and is shown in the
                    // filter view.
                    WorkTypeSelectorUtils.selectWorkType(
                        this,
                        mLastSelectWorkTypeList,
                        1
                    ) { selected ->
                        mLastSelectWorkTypeList.clear()
                        mLastSelectWorkTypeList.addAll(selected)
                        mViewBinding.viewFilterWorker.showSelectWorkType(mLastSelectWorkTypeList, true)
                    }

                }
                R.id.cl_staff_compose -> {
                    mViewBinding.viewFilterWorker.showStaffComposeFilterPopup()
                }
                R.id.iv_voice_input -> {
                    showVoiceRecognizerDialog()
                }
                R.id.fl_filter -> {
                    // The filter screen opens only from the BlockUtils continuation. It receives a
                    // copy of mFilters, with the check type "position" when there are no filters
                    // and "filter" otherwise.
                    BlockUtils.blockForDaltaToByAdvancedFilterWithDialog(
                        requireContext(),
                        lifecycleScope,
                        "因业务调整，本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                        "Rturn_daltatoB",
                        "筛选"
                    ) {
                        mFilterLauncher.launch(
                            WorkARouteNavigationUtil.withFindWorkerEmptyPageFilter(mCityCode)
                                .putParcelableArrayListExtra("arg_filters", ArrayList(mFilters))
                                .putExtra(
                                    "arg_check_type",
                                    if (mFilters.isEmpty()) "position" else "filter"
                                )
                        )
                    }
                }
                else -> {}
            }
        }
        //选择城市
        mViewBinding.viewFilterWorker.addOnCityCodeSelectedCallListener { cityCode ->
            // 当选择城市时
            mCityCode = cityCode
            // A new city updates the title, triggers a reload, and is saved, with null saved as
            // "".
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedCityName())
            mViewBinding.refreshEmpty.autoRefresh()
            SPCompatUtils.setFindWorkerEmptyPageFitterCity(cityCode ?: "")
        }
        //选择工种后的回调
        mViewBinding.viewFilterWorker.addOnWorkTypeCodeSelectedCallListener {
            // Unlike city and staff composition, the work type chosen here is not written to
            // SPCompatUtils. It is saved only in the voice path.
            mWorkTypeCode = it
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedWorkTypeName())
            mDataAdapter?.setMFilterWorkTypeIds(it)
            mViewBinding.refreshEmpty.autoRefresh()
        }

        //选择人员构成后的回调
        mViewBinding.viewFilterWorker.addOnStaffComposeCodeSelectedCallListener {
            mUserTypeCode = it
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedUserTypeName())
            mViewBinding.refreshEmpty.autoRefresh()
            SPCompatUtils.setFindWorkerEmptyPageFitterUserType(it)
        }
    }

    /**
     * 显示语音识别框
     */
    private fun showVoiceRecognizerDialog() {
        // The hint is built from the current city and work types. The recognized result is handed
        // to the view model, which answers through mVoiceInputLiveData.
        val hintContent =
            mViewModel.getVoiceRecognizerTemplateContent(mCityCode, mLastSelectWorkTypeList)
        if (mVoiceRecognizerDialogHelper == null) {
            mVoiceRecognizerDialogHelper =
                VoiceRecognizerDialogHelper(requireActivity())
        }
        mVoiceRecognizerDialogHelper?.showVoiceRecognizerDialog(
            hintContent,
            true,
            true
        ) {
            mVoiceRecognizerDialogHelper?.dismissVoiceRecognizerDialog()
            mViewModel.handleRecognitionResultRandomData(it)
        }
    }

    /**
     * @param selectedCity 上一次选择的城市
     * @param list 上一次选择的工种
     */
    private fun setFitterViewData(selectedCity: CityDataBean?, list: List<WorkTypeDto>) {
        // A null city leaves mCityCode unchanged, and an empty list leaves the work type state
        // unchanged. The adapter ids below are still reset from whatever is current. For example,
        // ids 3 and 7 give mWorkTypeCode "3,7" and colId "3".
        selectedCity?.let {
            mCityCode = it.code
            mViewBinding.viewFilterWorker.showSelectCity(
                mutableListOf(CityDataBean("", mCityCode ?: "", "")),
                false
            )
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedCityName())//设置城市
        }
        //预设上次选择的工种
        if (list.isNotEmpty()) {
            mLastSelectWorkTypeList.clear()
            mLastSelectWorkTypeList.addAll(list)
            mWorkTypeCode = list.joinToString(",", transform = { it.id.toString() })
            mViewBinding.viewFilterWorker.showSelectWorkType(mLastSelectWorkTypeList, false)
            mDataAdapter?.colId = list[0].id.toString()
            mViewModel.setMarkTitle(mViewBinding.viewFilterWorker.getSelectedWorkTypeName()) //设置工种
        }
        mDataAdapter?.setJobWorkIds(mWorkTypeCode ?: "")
        mDataAdapter?.mFilterWorkTypeIds =
            mViewBinding.viewFilterWorker.getMLastSelectWorkTypeList().joinToString(",") { it.id.toString() }
    }

    /**
     * 初始化底部浮动Banner View
     */
    private fun initFloatBannerView() {
        //初始化动画类
        mFloatBannerAnimationHelper = FloatBannerAnimationHelper()
        mViewBinding.viewFloatBanner.visibility = View.VISIBLE
        // Binds the banner view to two layer keys and the page path, then hands it to the
        // animation helper that the scroll listener shows and hides.
        mViewBinding.viewFloatBanner.initFloatBannerData(
            "worker-layer-1,worker-layer-2",
            "/find/worker"
        )
        mFloatBannerAnimationHelper?.bindView(mViewBinding.viewFloatBanner)
    }

    private fun initStreamerUtil() {
        // WorkerTipsBannerUtil is a shared instance. Its queue is cleared before the show, close
        // and hide listeners are attached for this view.
        lifecycle.addObserver(WorkerTipsBannerUtil.getInstance())
        WorkerTipsBannerUtil.getInstance().clearStreamerQueue()
        WorkerTipsBannerUtil.getInstance().addStreamerListener(
            { streamerQueueData ->
                mViewBinding.viewWorkerTipsBanner.showBanner(
                    streamerQueueData
                )
            },
            { mViewBinding.viewWorkerTipsBanner.closeBanner() }
        ) { mViewBinding.viewWorkerTipsBanner.visibility = View.GONE }
        mViewBinding.viewWorkerTipsBanner.setOnClickCloseListener { }
        mViewBinding.viewWorkerTipsBanner.setOnClickBannerListener { }
        mViewBinding.viewWorkerTipsBanner.setOnAnnualPlanItemResult {
            mViewModel?.checkAnnualPlanBanner()
        }
        //检查流队可展示的条件
        WorkerTipsBannerUtil.getInstance().checkStreamerShowCondition()
        mViewModel?.annualPlanLiveData?.observe(viewLifecycleOwner) { }
        // The tips banner's annual plan callback triggers this same check again.
        mViewModel?.checkAnnualPlanBanner()
    }

    /**
     * 获取当前fragment的显示状态，true:隐藏，false:显示；
     */
    fun onParentFragmentHidden(hidden: Boolean) {
        // Passes the hidden state on to the tips banner util. Only when the fragment becomes
        // visible does it post the dialog queue value and switch it to 3.
        WorkerTipsBannerUtil.getInstance().onParentFragmentChanged(hidden)
        if (!hidden) {
            WorkDataBusManager.postLookAndContactWorkerNum(
                Triple(
                    isCheckDialogQueue,
                    null,
                    null
                )
            )
            isCheckDialogQueue = 3
        }
    }


    private var isOnStop = false

    override fun onResume() {
        super.onResume()
        WorkDataBusManager.postLookAndContactWorkerNum(
            Triple(
                isCheckDialogQueue,
                null,
                null
            )
        )
        isCheckDialogQueue = 3
        // The first resume after onStop only clears the flag. Other resumes send the last
        // one-screen state to the activity again.
        if (isOnStop) {
            isOnStop = false
        } else {
            changeBottomText(surpassOneScreen)
        }
    }

    override fun onStop() {
        super.onStop()
        isOnStop = true
    }

    //重新登录时刷新当前数据
    fun reLoginFresh() {
        // Loads page 1 directly, without the refresh header animation.
        loadWorkerList()
    }

    fun refresh() {
        mViewBinding.rvListEmptyView.scrollToPosition(0)
        mViewBinding.refreshEmpty.autoRefresh()
    }

    private var surpassOneScreen = false

    //判断是否超过一屏
    private fun judgeSurpassOneScreen() {
        // A first visible position of 3 or more counts as beyond one screen. A non-linear layout
        // manager yields 0, which gives false.
        val p = (mViewBinding.rvListEmptyView.layoutManager as? LinearLayoutManager)?.findFirstVisibleItemPosition() ?: 0
        surpassOneScreen = p >= 3
        changeBottomText(surpassOneScreen)
    }


    /**
     * Nothing happens unless the host activity implements IWorkSlideDistanceChange. In that case
     * both the flag and the activity are updated.
     */
    private fun changeBottomText(isSurpassOneScreen: Boolean) {
        val activity = activity
        if (activity is IWorkSlideDistanceChange) {
            surpassOneScreen = isSurpassOneScreen
            activity.onDistanceChange(isSurpassOneScreen)
        }
    }

    /**
     * The countdown counts only layoutType 0 workers. Example: _space 5, interval 5, cards [A,B],
     * _nextCard A, and 12 workers. A goes after the 5th worker and B after the 10th, then
     * _nextCard becomes null and the last two workers leave _space at 3.
     */
    private fun combinationMarketingCardCompletion(
        workers: List<WorkerEntity>,
        cards: List<WorkerEntity>,
    ): List<WorkerEntity> {
        val mergeList: ArrayList<WorkerEntity>

        // Without a pending card the page is returned unchanged, and _space is not consumed.
        if (_nextCard == null) return workers.toList()

        val jgjWorkerNum = workers.count { w -> w.layoutType == 0 }

        // A page too short to reach the countdown is not split. `_space` is reduced by the number
        // of regular workers on the page only, so it stays positive before the next page.
        if (jgjWorkerNum < _space) {
            _space -= jgjWorkerNum
            mergeList = workers.toMutableList() as ArrayList<WorkerEntity>
        } else {
            mergeList = ArrayList<WorkerEntity>().apply {
                for (w in workers) {
                    add(w)

                    if (w.layoutType != 0) continue
                    _space--

                    if (_space <= 0) {
                        if (_nextCard != null) {
                            add(_nextCard!!)
                            val idx = cards.indexOf(_nextCard)
                            // The next card is the one after the current card in cards. It becomes
                            // null when the current card is not found or is the last one.
                            _nextCard = if (idx < 0 || idx >= cards.size || idx + 1 >= cards.size || idx + 1 < 0) null else cards.getOrNull(idx + 1)
                        }

                        // The countdown resets even when no card is left.
                        _space = SetupConfigManager.getResumePromotionInterval()
                    }
                }
            }
        }

        return mergeList
    }

    /**
     * Applies the same countdown to the list already shown, for cards that arrive after it. _space
     * keeps its value from earlier pages.
     */
    private fun insertMarketingCardToCurrentList(cards: List<WorkerEntity>) {
        if (_nextCard == null) return
        val adapter = mDataAdapter ?: return
        val sourceList = HashSet<String?>()
            .let { uids ->
                ArrayList<WorkerEntity>().apply {
                    // The list is de-duplicated by uid, keeping the first item for each uid. All
                    // items with a null uid count as one, so only the first of them is walked.
                    for (it in adapter.data) {
                        if (uids.add(it.user_info?.uid)) add(it)
                    }
                }
            }
        val jgjWorkerNum = sourceList.count { w -> w.layoutType == 0 }

        if (jgjWorkerNum < _space) {
            _space -= jgjWorkerNum
        } else {
            var index = 0

            while (index < sourceList.size && _nextCard != null) {
                val w = sourceList.getOrNull(index++) ?: return

                if (w.layoutType == 0 && --_space <= 0) {
                    _nextCard?.let { card ->
                        adapter.addData(adapter.data.indexOfFirst { d -> d === w } + 1, card)
                        val idx = cards.indexOf(_nextCard)
                        _nextCard = if (idx < 0 || idx >= cards.size || idx + 1 >= cards.size || idx + 1 < 0) null else cards.getOrNull(idx + 1)
                    }

                    _space = SetupConfigManager.getResumePromotionInterval()
                }
            }
        }
    }

    /**
     * The card to insert when the countdown next reaches zero. It is null once the cards run out
     * or when none are cached.
     */
    private var _nextCard: WorkerEntity? = null
    /**
     * Regular workers left before the next card. 0 or less at load time turns merging off in the
     * list observer.
     */
    private var _space = 0
    /**
     * Filled only by the advanced filter result, and read by loadWorkerList and the filter launch.
     */
    val mFilters = mutableListOf<ResumeFilter>()
    /**
     * A single instance, so removeItemDecoration in the filter result matches the decoration added
     * earlier.
     */
    private val _dividerDecoration = ResumeRecommendDividerDecoration()

}
