package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.dialog.DialogUninterestedWork
import com.torlanex.workimpl.ui.findwork.fragment.view.EmptyViewForNearby
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

/**
 * Child page of the find-work home screen that shows one list for each sort (synthesis, newest,
 * nearby) in a shared adapter and refresh layout.
 */
class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(),
    IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener {

    private var isQuitApp = false
    var mFindWorkHomeViewModel: FindWorkHomeViewModel? = null
    private var mSelectWorkType: WorkTypeDto? = null
    lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    var mWorkListAdapter: WorkListFindWorkAdapter? = null
    /**
     * The sort starts as synthesis.
     */
    var mSelectedSortCode = SortFilterRepo.getSynthesisFilterCode()
    /**
     * -1 means no position has been assigned yet; work-type offline notices are ignored until it
     * is set.
     */
    private var position = -1
    private var hasMoreData = true

    /**
     * 数据订阅
     */
    override fun subscribeData() {
        super.subscribeData()
        subscribeParentData()
        // On logout, the stored filters, dialog queue, floating banner state, session data and
        // home filter data are all reset, and isQuitApp is set to true.
        CommonDataBusManager.observeNotifyLoginOutDataBus {
            //清除筛选信息
            SPCompatUtils.removeFilterCity()
            SPCompatUtils.removeFindWorkFilterWorkType()
            SPCompatUtils.removeFindWorkerFilterWorkType()
            //清理弹窗队列
            FindWorkDialogQueueUtil.getInstance().clearQueue()
            //重置悬浮banner加载状态
            mViewBinding.viewFloatBanner.setIsLoadedBanner(false)
            //重置会话数据
            mViewModel.resetSessData()
            //重置筛选数据
            mFindWorkHomeViewModel?.sortFilterBean = null
            mFindWorkHomeViewModel?.cityDataList = null
            //标记已退出登录
            isQuitApp = true
        }

        //综合
        mViewModel.mWorkListSynthesisLiveData.observe(this) {
            mWorkListAdapter?.isDetailNeedShowUninterested = true
            mWorkListAdapter?.isIntegrated = true
            // This observer serves both pull-to-refresh and load-more, so both indicators are
            // stopped before branching.
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()

            // The emptiness checks below test the raw list `it`, not `listData`, so items added by
            // doAdInsert never decide whether the page counts as empty.
            val listData = doAdInsert(it?.toMutableList())
            // Page 1 replaces the whole list and resets load-more state; any later page only
            // appends, and an empty later page just marks the end.
            if (mViewModel.currentPageForSynthesis == 1) {
                mWorkListAdapter?.resetExposeCount()
                if (it.isNullOrEmpty()) {
                    //数据为空
                    mWorkListAdapter?.addNewDataList(listData)
                    activity?.let { context ->
                        hasMoreData = false
                        // The filter-specific empty view is used only when label filtering is
                        // enabled and at least one filter is selected; otherwise the generic
                        // layout is shown.
                        if (mViewModel.mLabelFilterEnableLiveData.value == true && mViewBinding.viewFilterWork.filters().isNotEmpty()) {
                            mWorkListAdapter?.setEmptyView(createEmptyForFilter(context))
                        } else {
                            //定义空view
                            mWorkListAdapter?.setEmptyView(
                                context,
                                R.layout.work_find_work_empty_view
                            )
                        }
                        // Load-more stays off on an empty first page until a first page with data
                        // turns it back on and clears the no-more-data flag.
                        mViewBinding.refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    hasMoreData = true
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)
                    updateWorkListItemDecorationForFilter(true)
                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(listData)
                    scrollToPosition()
                    (parentFragment as? IFindWorkHomeExternal)?.recheckStreamerShowCondition(mFindWorkHomeViewModel?.mLastSelectWorkTypeList)
                    // The not-logged-in tip is inserted on the first tab, or on any tab when the
                    // user is logged out.
                    if (isFirstTab() || !UserManager.isLogin()) insertNotLoggedInTipItemView()
                }
            } else {
                if (it.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                    updateWorkListItemDecorationForFilter(false)
                } else {
                    mWorkListAdapter?.addData(listData ?: emptyList())
                }
            }

            // The watermark footer gets the page number and the raw item count, which is 0 when
            // the list is null.
            mWorkListAdapter?.addPublicityWatermarkFooterView(
                mViewBinding.rvWork,
                mViewModel.currentPageForSynthesis,
                it?.size ?: 0
            )
            mWorkListAdapter?.insertRecTipView(
                mViewModel.pubRecommend,
                mSelectedSortCode,
                listData
            )
            // The latest career-strength value is reapplied after every list update, as well as by
            // its own observer below.
            combinationCareerStrengthComplete(mViewModel.careerStrengthCompleteLive.value)

            //插入帮助入口
            val helpEntity = mViewModel.mWorkListSynthesisInsertLiveData.value
            // The help entry is inserted from the cached value after each list update and also by
            // its own observer, so it appears whichever of the two arrives first.
            helpEntity?.let { enity -> mWorkListAdapter?.insertDaltaToGuide(enity) }
        }
        //综合 帮助入口
        mViewModel.mWorkListSynthesisInsertLiveData.observe(this) {
            if (it == null) {
                return@observe
            } else {
                mWorkListAdapter?.insertDaltaToGuide(it)
            }
        }

        //最新
        mViewModel.mWorkListNewestLiveData.observe(this) {
            mWorkListAdapter?.isDetailNeedShowUninterested = true
            mWorkListAdapter?.isIntegrated = false
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            val listData = doAdInsert(it?.toMutableList())
            if (mViewModel.currentPageForNewest == 1) {
                if (it.isNullOrEmpty()) {
                    //数据为空
                    mWorkListAdapter?.addNewDataList(listData)
                    activity?.let { context ->
                        if (mViewModel.mLabelFilterEnableLiveData.value == true && mViewBinding.viewFilterWork.filters().isNotEmpty()) {
                            mWorkListAdapter?.setEmptyView(createEmptyForFilter(context))
                        } else {
                            //定义空view
                            mWorkListAdapter?.setEmptyView(
                                context,
                                R.layout.work_find_work_empty_view
                            )
                        }
                        mViewBinding.refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)
                    updateWorkListItemDecorationForFilter(true)
                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(listData)
                    scrollToPosition()
                }
            } else {
                if (it.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                    updateWorkListItemDecorationForFilter(false)
                } else {
                    mWorkListAdapter?.addData(listData ?: emptyList())
                }
            }
            mWorkListAdapter?.addPublicityWatermarkFooterView(
                mViewBinding.rvWork,
                mViewModel.currentPageForNewest,
                it?.size ?: 0
            )

            //插入帮助入口
            val helpEntity = mViewModel.mWorkListNewestInsertLiveData.value
            helpEntity?.let { enity -> mWorkListAdapter?.insertDaltaToGuide(enity) }
        }
        mViewModel.mWorkListNewestInsertLiveData.observe(this) {
            if (it == null) {
                return@observe
            } else {
                mWorkListAdapter?.insertDaltaToGuide(it)
            }
        }

        //附近
        mViewModel.mWorkListNearbyLiveData.observe(this) {
            // Unlike synthesis and newest, nearby items do not show the uninterested option in
            // detail.
            mWorkListAdapter?.isDetailNeedShowUninterested = false
            mWorkListAdapter?.isIntegrated = false
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            val listData = doAdInsert(it?.toMutableList())
            if (mViewModel.currentPageForNearby == 1) {
                if (it.isNullOrEmpty()) {
                    //数据为空
                    mWorkListAdapter?.addNewDataList(listData)
                    activity?.let { context ->
                        if (mViewModel.mLabelFilterEnableLiveData.value == true && mViewBinding.viewFilterWork.filters().isNotEmpty()) {
                            mWorkListAdapter?.setEmptyView(createEmptyForFilter(context))
                        } else {
                            //定义空view
                            val emptyView = EmptyViewForNearby(context)
                            // The GPS success listener is attached only when location permission
                            // is missing; a successful fix then triggers a full refresh.
                            if (!emptyView.isHavePermission()) {
                                //定位成功后重新加载
                                emptyView.setOnGpsLocationSuccessListener {
                                    mViewBinding.refreshLayout.autoRefresh()
                                }
                            }
                            mWorkListAdapter?.setEmptyView(emptyView)
                        }
                        mViewBinding.refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)
                    updateWorkListItemDecorationForFilter(true)
                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(listData)
                    scrollToPosition()
                }
            } else {
                if (it.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                    updateWorkListItemDecorationForFilter(false)
                } else {
                    mWorkListAdapter?.addData(listData ?: emptyList())
                }
            }

            mWorkListAdapter?.addPublicityWatermarkFooterView(
                mViewBinding.rvWork,
                mViewModel.currentPageForNearby,
                it?.size ?: 0
            )

            //插入帮助入口
            val helpEntity = mViewModel.mWorkListNearbyInsertLiveData.value
            helpEntity?.let { enity -> mWorkListAdapter?.insertDaltaToGuide(enity) }
        }
        mViewModel.mWorkListNearbyInsertLiveData.observe(this) {
            if (it == null) {
                return@observe
            } else {
                mWorkListAdapter?.insertDaltaToGuide(it)
            }
        }

        //定位失败通知
        mViewModel.mNearbyLocationFailLiveData.observe(this) {
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            //空布局为定位失败
            if (it) {
                // The list is cleared before an empty view is chosen.
                mWorkListAdapter?.addNewDataList(null)
                val context = activity ?: return@observe
                // A filter-specific empty view takes priority over the location-failure text.
                if (mViewModel.mLabelFilterEnableLiveData.value == true && mViewBinding.viewFilterWork.filters().isNotEmpty()) {
                    mWorkListAdapter?.setEmptyView(createEmptyForFilter(context))
                    return@observe
                }
                val emptyView = EmptyViewForNearby(context)
                emptyView.setEmptyViewText("定位失败，请检查您的网络设置")
                mWorkListAdapter?.setEmptyView(emptyView)
            }
        }

        //关闭刷新动画通知
        mViewModel.mCloseRefreshAnimation.observe(this) {
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            scrollToPosition()
        }

        //新增招工数量提示
        mViewModel.mNewRecruitCountLiveData.observe(this
        ) { bean ->
            mViewBinding.viewNewRecruit.show(
                bean.count,
                bean.plan,
                mSelectWorkType?.id,
                this.mSelectedSortCode
            )
        }
        mViewModel.mNewRecruitWorkForNewestLiveData.observe(this
        ) { list ->
            if (list.isNullOrEmpty()) {
                return@observe
            }
            //移除重复数据
            list
                .let {
                    // Items already in the adapter are removed first, so prepending the new list
                    // at index 0 does not show them twice.
                    mViewModel.getWorkListRepeatedDataForNewest(it, mWorkListAdapter?.data)
                }
                .forEach {
                    mWorkListAdapter?.remove(it)
                }
            //插入到顶部
            mWorkListAdapter
                ?.addData(0, list)
            scrollToPosition()
        }

        //暂存通知
        WorkDataBusManager.observeRemoveDropWorkInfoDataBus(this
        ) {
            // Only the value 1 removes the drop-work entry; other values are ignored.
            if (1 == it) {
                mWorkListAdapter?.removeDropWorkInfo()
            }
        }
        //职位下架通知（补充说明 当页面不可见 则不做通知刷新处理）
        mViewModel.mWorkTypeOffline.observe(this
        ) {
            // The offline notice is forwarded only once position is set (not -1) and the fragment
            // is resumed; a selected work type with id -1 is skipped.
            if (position != -1 && isResumed) {
                if (mSelectWorkType != null && mSelectWorkType?.id == -1L) {
                    return@observe
                }
                // A null work type id is reported as 0.
                mFindWorkHomeViewModel?.notifyWorkTypeOffline(
                    mSelectWorkType?.id ?: 0
                )
            }
        }

        //标签配置
        mViewModel.mPorcelainAreaConfigLiveData.observe(this
        ) { bean ->
            mViewBinding.viewPorcelainArea.setData(mViewModel.filterPorcelainAreaConfig(bean.configList))
        }
        mViewModel.mLabelFilterEnableLiveData.observe(this) {
            mViewBinding.viewFilterWork.showWorkLabel(it)
        }
        //屏蔽开关设置回调
        mViewModel.mSetShieldSwitchLiveData.observe(this
        ) {
            // The toast appears only when the switch value is 1, but the data is refreshed in
            // every case.
            if (it != null && it == 1) {
                mFindWorkHomeViewModel?.notifyRemoveRecTipView()
                JgjCommonToast.instance().showLongToast(context, "已为你打开个性化推荐开关", 1)
            }
            openRecommendSwitchRefreshData()
        }
        //弹窗屏蔽开关设置回调
        mViewModel.mDialogSetShieldSwitchLiveData.observe(this
        ) {
            openRecommendSwitchRefreshData()
        }
        CommonDataBusManager.observePersonPubRecommendChange(this) {
            // A recommendation setting change refreshes only the synthesis and newest sorts;
            // nearby is left as is.
            if (SortFilterRepo.isSynthesisFilter(mSelectedSortCode) ||
                SortFilterRepo.isNewestFilter(mSelectedSortCode)
            ) {
                openRecommendSwitchRefreshData()
            }
        }

        //ai匹配
        mViewModel.mAIRecommendLiveData.observe(this
        ) { list ->
            if (SortFilterRepo.isSynthesisFilter(mSelectedSortCode)) {
                mWorkListAdapter?.insertAIRecommendWork(list)
            }
        }
        //角色变更
        CommonDataBusManager.observeRoleChange(this) {
            // The porcelain area is re-filtered only on the first tab, while the king-kong row is
            // re-filtered on every role change.
            if (isFirstTab()) {
                mViewBinding.viewPorcelainArea.setData(
                    mViewModel.filterPorcelainAreaConfig(
                        mViewModel.mPorcelainAreaConfigLiveData.value?.configList
                    )
                )
            }
            setKingKongRvData(
                mViewModel.filterKingKongConfig(mFindWorkHomeViewModel?.mKingKongConfigLiveData?.value)
            )
        }
        mViewModel.mWorkTypeDtoLiveData.observe(this
        ) {
            kingKongWorkTypeJump(it)
        }
        //不感兴趣
        mViewModel.mUninterestedReasonLiveData.observe(this
        ) {
            DialogUninterestedWork.showDialog(
                activity,
                it.second,
                it.first
            ) { workEntity, reason, content ->
                mViewModel.submitUninterestedReason(workEntity, reason, content)
            }
        }
        mViewModel.mSubmitUninterestedReasonLiveData.observe(this
        ) {
            // The item comes off the list only after the reason has been submitted successfully,
            // not when the dialog closes.
            mWorkListAdapter?.removeWorkItem(it)
            JgjCommonToast.instance().showShortToast(context, "已为您过滤该条信息", 1)
        }

        //职业力完善信息
        mViewModel.careerStrengthCompleteLive.observe(this
        ) {
            combinationCareerStrengthComplete(it)
        }
    }
}
