package com.torlanex.workimpl.ui.findwork.fragment

import android.app.Activity
import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.appbar.AppBarLayout
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.ui.findwork.AppBarStateChangeListener
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.dialog.MainNoticeCallDialog
import com.torlanex.workimpl.ui.findwork.view.CountDownTimerStatus
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.common.widget.floatbanner.FloatBannerAnimationHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.refresh.layout.constant.RefreshState
import com.jz.scaffold.refresh.layout.interf.IRefreshLayout
import com.jz.scaffold.refresh.layout.listener.SimpleMultiPurposeListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(),
    IFindWorkChildExternal, CareerStrengthCompleteBottomSheet.OnActionListener {


    /**
     * 刷新之前的请求方式
     */
    private var _pendingRequestAction: String? = null
    lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    var mFindWorkHomeViewModel: FindWorkHomeViewModel? = null

    /**
     * 是否首次自动刷新
     */
    private var isFirstAutoRefresh: Boolean = false

    private var mSalaryFilterId: Long? = null

    /**
     * 选择的岗位大类
     */
    private var mSelectWorkType: WorkTypeDto? = null

    /**
     * 选择岗位大类标签筛选值
     */
    var mSelectedLabelCode: String? = null

    /**
     * 选择岗位类型筛选值
     */
    var mSelectedWorkTypeCode: String? = null

    /**
     * 筛选选进的那个 Item 的索引
     */
    private var position: Int = -1

    /**
     * 工作列表适配器
     */
    var mWorkListAdapter: WorkListFindWorkAdapter? = null

    private val mFloatBannerAnimationHelper = FloatBannerAnimationHelper()

    /**
     * 招工推荐类型
     */
    var mSelectedSortCode: Int = SortFilterRepo.getSynthesisFilterCode()

    private var mAppBarCurrentState: AppBarStateChangeListener.State = AppBarStateChangeListener.State.EXPANDED

    private fun initWorkRV() {
        //非首个tab的回弹时间为0.3s
        if (!isFirstTab())
            // The first tab keeps the layout's default rebound duration.
            mViewBinding.refreshLayout.setReboundDuration(300)

        // 工作列表
        val linearLayoutManager = LinearLayoutManager(activity)
        mViewBinding.rvWork.layoutManager = linearLayoutManager
        // The adapter is only built while attached to an activity; otherwise it stays null and
        // every later adapter call here is skipped.
        this.mWorkListAdapter = activity?.let {
            WorkListFindWorkAdapter(it, this, position, mSelectWorkType, getMSelectedAllWorkTypeList(), onAdapterEventListener)
                .apply {
                    setOnDaltaToGuideClickListener {type->
                        MainNoticeCallDialog.getInstance(type).show(it)

                    }
                // The adapter is attached before its callbacks are registered; they are still set
                // inside apply, before any result or click can arrive.
                mViewBinding.rvWork.adapter = this
                setResultCallBack { result ->
                    result ?: return@setResultCallBack
                    when (result.resultCode) {
                        Activity.RESULT_OK -> {
                            val intent = result.data
                            // The id is only read when the extra is present, so the fallback 0 is
                            // never passed for a result without it.
                            if (intent != null && intent.hasExtra("uninterested_id")) {
                                //移除不感兴趣的条目
                                mViewModel?.removeItem(
                                    result.data?.getLongExtra("uninterested_id", 0)
                                    , mSelectedSortCode
                                )


                            }
                        }
                    }
                }
                setOnItemClickListener(
                    mViewBinding.rvWork,
                    intArrayOf(R.id.tv_rec_tip_left, R.id.tv_rec_tip_right, R.id.iv_work_card_close)
                ) { _, position, v ->

                    val item = mWorkListAdapter?.getItem(position)
                    // Returning true marks the click as handled for the three listed views; any
                    // other view returns false.
                    when (v.id) {

                        R.id.tv_rec_tip_left -> {
                            WorkListFindWorkAdapter.saveRecTipViewCloseTime()
                            mFindWorkHomeViewModel?.notifyRemoveRecTipView()
                            true
                        }
                        R.id.tv_rec_tip_right -> {
                            mViewModel.setShieldSwitch(1)
                            true
                        }
                        R.id.iv_work_card_close -> {
                            mViewModel.getUninterestedDialogReasonList(item)
                            true
                        }
                        else -> {
                            false
                        }
                    }
                }
            }
        }
        mViewBinding.rvWork.addOnScrollListener(object : RvAutoLoadOnScrollListener(true) {
            override fun autoLoadData() {
                //刷新触发手动滚动到列表的时候，被动加载数据的方法
                mViewBinding.refreshLayout.autoLoadMoreNosense()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatBannerAnimationHelper.showFloatBannerView()
                    // Positions are zero-based, so this holds once the item at index 20 (the 21st)
                    // is visible, e.g. last visible 20 gives 21 > 20.
                    if (linearLayoutManager.findLastVisibleItemPosition() + 1 > 20) {
                        //召回一下拨打任务
                        showCallPlanActivityDialog()
                    }
                    //滚动停止的时候判断一下是否超过一屏
                    judgeSurpassOneScreen()
                } else {
                    // Any non-idle state hides the float banner; it comes back only when scrolling
                    // stops.
                    mFloatBannerAnimationHelper.hideFloatBannerView()
                    //用户触摸滑动视坑，无论上滑下滑都收起软键盘
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && KeyboardUtils.isKeyboardVisible(
                            requireActivity()
                        )
                    ) {
                        KeyboardUtils.hideKeyboard(recyclerView)
                    }
                    // Only a user drag starts the browse timer and re-enables marking; settling
                    // from a fling does not.
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        mWorkListAdapter?.setEnableMark()
                        // 开始滑动浏览计时
                        mFindWorkHomeViewModel?.startSlideForBrowseRecruitTipsTimer()
                    }
                }

                (recyclerView.layoutManager as? LinearLayoutManager)
                    ?.findFirstVisibleItemPosition()
                    ?.let {
                        // Index 0 hides the button, 5 and above shows it, and 1 to 4 keep its
                        // current visibility so it does not flicker near the top.
                        when (it) {
                            0 -> {
                                mViewBinding.ibScrollToTop.visibility = View.GONE
                            }
                            in 5..Int.MAX_VALUE -> {
                                mViewBinding.ibScrollToTop.visibility = View.VISIBLE
                            }
                            else -> {/*donothing*/
                            }
                        }
                    }

                notifyAdItemChanged()
            }


        })

        // A pending action set before a refresh overrides the default "2" for one request only; it
        // is cleared right after, so later pulls fall back to the default.
        mViewBinding.refreshLayout.setOnRefreshListener {
            getWorkListData(
                isRefresh = true,
                requestAction = _pendingRequestAction ?: "2"
            )
            _pendingRequestAction = null
            restartCountDownTimer()
            mWorkListAdapter?.setEnableMark()
        }

        // Load-more uses the same one-shot pending action, defaulting to "3", and clears it so it
        // never applies to two requests.
        mViewBinding.refreshLayout.setOnLoadMoreListener {
            getWorkListData(
                false,
                requestAction = _pendingRequestAction ?: "3"
            )
            _pendingRequestAction = null
        }
        mViewBinding.refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onStateChanged(
                refreshLayout: IRefreshLayout,
                oldState: RefreshState,
                newState: RefreshState
            ) {
                // Runs once per refresh, on leaving RefreshFinish. The first automatic refresh
                // keeps the app bar as it is; every later refresh collapses it.
                if (oldState == RefreshState.RefreshFinish) {
                    //刷新结束后，非首次自动刷新时收起 appbarlayout
                    if (!isFirstAutoRefresh) {
                        setAppBarLayoutExpanded(false)
                    }
                    // Cleared unconditionally, so only the first finished refresh is skipped.
                    isFirstAutoRefresh = false
                }
            }

        })
        // Registered after creation; if no adapter was built this does nothing.
        mWorkListAdapter?.setOnItemClickCallBack{
            mFindWorkHomeViewModel?.changeIntegralTaskStatus(CountDownTimerStatus.PAUSE)
        }

    }


    private fun initOnClickListener() {

        mViewBinding.appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onOffsetChangedCallBack(
                appBarLayout: AppBarLayout,
                verticalOffset: Int,
                state: State
            ) {
                // Only the latest state is kept; onStateChanged is intentionally left empty.
                mAppBarCurrentState = state
            }

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            }
        })

        mViewBinding.ibScrollToTop.setOnClickListener {
            Tracker.onClick(it)
            // The app bar is expanded before scrolling, and the button is hidden at once instead
            // of waiting for the next scroll-state change.
            setAppBarLayoutExpanded(true)
            scrollToPosition()
            mViewBinding.ibScrollToTop.visibility = View.GONE
        }

        mViewBinding.viewNewRecruit.setOnClickTipsListener {
            // The synthesis and newest checks are independent, so each sort code triggers only its
            // own branch.
            if (SortFilterRepo.isSynthesisFilter(mSelectedSortCode)) {
                // Null work type or city codes are sent as empty strings.
                CommonH5NavigationUtil.jumpToNewWorkRecommend(mViewModel.getNewRecruitCount(),mSelectedWorkTypeCode ?: "" ,getMSelectedCityCode() ?: "")
                this.mViewModel.resetNewRecruitCountForSynthesis(
                    getMSelectedCityCode()
                    ,mSelectedWorkTypeCode
                )
                mWorkListAdapter?.resetExposeCount()
            }
            if ( SortFilterRepo.isNewestFilter(mSelectedSortCode)){
                mViewModel.getWorkListDataForNewest(
                    getMSelectedCityCode(),
                    mSelectedWorkTypeCode,
                    mSelectedLabelCode,
                    mSalaryFilterId,
                    get_recommend()
                )
            }
        }
    }

}
