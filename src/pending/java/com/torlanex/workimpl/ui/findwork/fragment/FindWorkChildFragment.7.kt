package com.torlanex.workimpl.ui.findwork.fragment

import android.os.CountDownTimer
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.findwork.IWorkSlideDistanceChange
import com.torlanex.workimpl.ui.findwork.adapter.FindWorkHomeKingKongAdapter
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.ui.popup.CallPlanActivityDialog
import com.torlanex.workimpl.util.worklist.WorkListUtil
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.configure.CallPlanConfigure
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.visible
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(), IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener {
    lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    var mSelectedLabelCode: String? = null
    private var mSelectedNearbyCity: RxBusAddressBean? = null

    private var mSalaryFilterId: Long? = null
    var mWorkListAdapter: WorkListFindWorkAdapter? = null
 
    var mSelectedSortCode = SortFilterRepo.synthesisFilterCode

    var mSelectedWorkTypeCode: String? = null
    private val mWorkKingKongAdapter = FindWorkHomeKingKongAdapter()
    private var mCallPlanActivityDialog: CallPlanActivityDialog? = null
    private var isFirstAutoRefresh: Boolean = false
    private var countDownTimer: CountDownTimer? = null
    private var surpassOneScreen: Boolean = false

    private var markTitle: String = ""

    private var _pendingRequestAction: String? = null
 
    private fun setFirstItemTopMargin(firstItemTopMargin: Int) {
        mWorkListAdapter?.setFirstItemTopMargin(firstItemTopMargin)
    }

    private fun setKingKongRvData(dataList: MutableList<KingKongConfigBean>) {
        // An empty list hides the view and leaves the adapter's existing data in place.
        if (dataList.isEmpty()) {
            mViewBinding.viewTransformer.isVisible = false
            return
        }
        mViewBinding.viewTransformer.isVisible = true
        // The indicator appears only with more than 5 entries.
        mViewBinding.viewTransformer.indicatorView.visible(dataList.size > 5)
        mWorkKingKongAdapter.addNewDataList(dataList)
    }

    /**
     * 启动倒计时定时器
     */
    private fun startCountDownTimer() {
        // Logged-out users never get a timer.
        if (UserManager.isLogin().not()) return
        // Only one timer runs at a time. A second call while one exists is ignored until it is
        // cancelled and cleared.
        if (null == countDownTimer) {
            val countDownInterval = SetupConfigManager.getJobNoticeIntervalTime()
            // The configured interval is in seconds and is converted to milliseconds here, e.g. 30
            // gives 30000 ms.
            countDownTimer = JobNoticeCountDownTimer(countDownInterval * 1000L, this)
            countDownTimer?.start()
        }
    }

    /**
     * 重启定时器
     */
    private fun restartCountDownTimer() {
        countDownTimer?.cancel()
        // Nulling is required: startCountDownTimer only creates a timer when the field is null, so
        // without it the restart would do nothing.
        countDownTimer = null
        startCountDownTimer()
    }

    /**
     * 取消定时器
     */
    private fun cancelCountDownTimer() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    private fun showCallPlanActivityDialog() {
        // Only the first tab may show this dialog.
        if (isFirstTab().not()) return
        if (CallPlanConfigure.getCallPlanSwitchStatus() && CallPlanConfigure.isCallPlanNewcomer()
            && WorkListUtil.isShowingScrollDialog().not() && mCallPlanActivityDialog == null
        ) {
            val showTime = DataStoreProxy.instance()
                .getValue("work_shown_call_plan_activity_time", 0L)
            // A stored 0 means the dialog was never shown. Otherwise it shows at most once per
            // calendar day.
            if (showTime == 0L || DateUtils.isToady(showTime).not()) {
                // The time is saved before showing, so a repeat call on the same day returns early
                // even if showing fails.
                DataStoreProxy.instance().putValue(
                    "work_shown_call_plan_activity_time",
                    System.currentTimeMillis()
                )
                // This shared flag blocks other scroll dialogs. Only this dialog's dismiss
                // listener clears it.
                WorkListUtil.setShowingScrollDialog(true)
                if (mCallPlanActivityDialog == null) {
                    mCallPlanActivityDialog = CallPlanActivityDialog(requireContext(), "/find/work")
                    mCallPlanActivityDialog?.setOnDismissListener {
                        WorkListUtil.setShowingScrollDialog(
                            false
                        )
                    }
                }
                mCallPlanActivityDialog?.show()
                AppMarKEventUtil.initialize().showModal("/find/work", "随心打")
            }
        }
    }

    private fun scrollToPosition(position: Int = 0, isHideKingKong: Boolean = false) {
        // Data positions are offset by the header count, e.g. position 2 with 1 header scrolls to
        // adapter index 3. Zero or negative goes to the first data item after the headers.
        if (position > 0) {
            mViewBinding.rvWork.scrollToPosition(
                position + (
                        mWorkListAdapter?.headerLayoutCount ?: 0)
            )
        } else {
            mViewBinding.rvWork.scrollToPosition(mWorkListAdapter?.headerLayoutCount ?: 0)
        }
        if (isHideKingKong) setAppBarLayoutExpanded(false)
    }

    private fun autoRefresh(
        isAutoRefresh: Boolean = true,
        markTitle: String = "",
        isInitData: Boolean = false,
        markAction: String
    ) {
        this.markTitle = markTitle
        // An initial load on the first tab refreshes without expanding the app bar and marks the
        // first auto refresh.
        if (isInitData && isFirstTab()) {
            isFirstAutoRefresh = true
            // The action is held for the refresh that autoRefresh starts, since no request is made
            // here.
            _pendingRequestAction = markAction
            mViewBinding.refreshLayout.autoRefresh()
        } else if (isAutoRefresh) {
            setAppBarLayoutExpanded(true)
            _pendingRequestAction = markAction
            mViewBinding.refreshLayout.autoRefresh()
        } else {
            // Without auto refresh the list is requested directly, with no refresh animation.
            getWorkListData(isInitData = isInitData, markAction = markAction)
        }
    }

    private fun getWorkListData(
        isRefresh: Boolean = true,
        isAutoRefresh: Boolean = false,
        isInitData: Boolean = false,
        markAction: String
    ) {
        // A refresh sends an empty list. Loading more sends the adapter's current items, which
        // only the synthesis request takes.
        var mWorkDataList: List<WorkListEntity> = mutableListOf()
        if (isRefresh) {
            mWorkListAdapter?.setSortType(mSelectedSortCode)
            mWorkListAdapter?.setWorkTypeId(mSelectedWorkTypeCode)
            mViewBinding.viewNewRecruit.isVisible = false
            // A refresh returns to the top area, so the bottom icon is reset.
            changeBottomIcon(false)
        } else {
            mWorkDataList = mWorkListAdapter?.data ?: mWorkDataList
        }
        if (SortFilterRepo.isNearbyFilter(mSelectedSortCode)) {
            mViewModel.getWorkListDataForNearby(
                workTypeCode = mSelectedWorkTypeCode,
                labelCodeString = mSelectedLabelCode.excludeSalaryFilter(),
                minSalary = mSalaryFilterId,
                city = mSelectedNearbyCity,
                isRefresh = isRefresh,
                isInitData = isInitData,
                sort_type = mSelectedSortCode,
                markTitle = markTitle,
                markAction = markAction,
                _recommend = this.get_recommend(),
            )
        } else if (SortFilterRepo.isNewestFilter(mSelectedSortCode)) {
            mViewModel.getWorkListDataForNewest(
                cityCode = getMSelectedCityCode(),
                workTypeCode = mSelectedWorkTypeCode,
                labelCodeString = mSelectedLabelCode.excludeSalaryFilter(),
                minSalary = mSalaryFilterId,
                isRefresh = isRefresh,
                isInitData = isInitData,
                sort_type = mSelectedSortCode,
                markTitle = markTitle,
                longitude = mViewBinding.viewFilterWork.getSelectCityLongitude(),
                latitude = mViewBinding.viewFilterWork.getSelectCityLatitude(),
                markAction = markAction,
                _recommend = this.get_recommend(),
            )
        } else {
            // 查询是否【完成名片】
            if (isRefresh) mViewModel.checkCareerStrengthCompleteGuide(mSelectedWorkTypeCode,false)

            mViewModel.getWorkListDataForSynthesis(
                cityCode = getMSelectedCityCode(),
                workTypeCode = mSelectedWorkTypeCode,
                sort_type = mSelectedSortCode,
                labelCodeString = mSelectedLabelCode.excludeSalaryFilter(),
                minSalary = mSalaryFilterId,
                isRefresh = isRefresh,
                isAutoRefresh = isAutoRefresh,
                mWorkDataList = mWorkDataList,
                isInitData = isInitData,
                markTitle = markTitle,
                longitude = mViewBinding.viewFilterWork.getSelectCityLongitude(),
                latitude = mViewBinding.viewFilterWork.getSelectCityLatitude(),
                markAction = markAction,
                _recommend = this.get_recommend(),
            )
        }
        // The title applies to this request only. It is cleared so later loads do not carry it.
        this.markTitle = ""
    }

    private fun judgeSurpassOneScreen() {
        val manager = mViewBinding.rvWork.layoutManager as? LinearLayoutManager
        // The list counts as past one screen once the first visible adapter position, headers
        // included, is 3 or more. A missing layout manager counts as 0.
        surpassOneScreen = (manager?.findFirstVisibleItemPosition() ?: 0) >= 3
        changeBottomIcon(surpassOneScreen)
    }

    private fun changeBottomIcon(isSurpassOneScreen: Boolean) {
        activity?.let { activity ->
            if (activity is IWorkSlideDistanceChange) {
                surpassOneScreen = isSurpassOneScreen
                activity.onDistanceChange(isSurpassOneScreen)
            }
        }
    }
}
