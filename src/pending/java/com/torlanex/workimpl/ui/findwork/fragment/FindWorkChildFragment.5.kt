package com.torlanex.workimpl.ui.findwork.fragment

import com.torlanex.workimpl.bean.worklist.JumpConfigBean
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.view.CountDownTimerStatus
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.mamanger.UserManager
import com.jz.common.widget.floatbanner.FloatBannerAnimationHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(), IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener {
    internal lateinit var mViewBinding: WorkFragmentFindWorkChildBinding

    private val mFloatBannerAnimationHelper = FloatBannerAnimationHelper()

    /**
     * Sorting starts on the repo's synthesis filter until the user picks another.
     */
    internal var mSelectedSortCode: Int = SortFilterRepo.getSynthesisFilterCode()
    private var mSelectedSortName: String = SortFilterRepo.getSynthesisFilterName()

    internal var mSelectedLabelCode: String? = null
    /**
     * Shown as the label name until a label is selected.
     */
    private var mSelectedLabelName: String = "筛选"
    private var isFirstLoad: Boolean = true

    private var mSalaryFilterId: Long? = null
    private var mSelectedNearbyCity: RxBusAddressBean? = null

    /**首页viewModel*/
    internal var mFindWorkHomeViewModel: FindWorkHomeViewModel? = null

    /**
     * Porcelain area clicks are wrapped as King Kong config beans so they share the same jump
     * handling.
     */
    private fun initPorcelainAreaView() {
        mViewBinding.viewPorcelainArea.onItemClickCallback {
            val jumpConfigBean = JumpConfigBean(
                androidAppId = it.androidAppId,
                androidPath = it.androidPath,
                androidUrl = it.androidUrl,
                h5Url = it.h5Url,
            )
            val kingKongConfigBean = KingKongConfigBean(
                jumpConfig = jumpConfigBean
            )
            handleKingKongItemClick(kingKongConfigBean)
        }
    }

    private fun initWorkFilterView() {
        mViewBinding.viewFilterWork.addOnItemClickListener { clickId ->
            when (clickId) {
                /**工作城市*/
                R.id.tv_work_area -> {
                    /**切换为暂停状态*/
                    mFindWorkHomeViewModel?.changeIntegralTaskStatus(CountDownTimerStatus.PAUSE)
                }
            }
        }
        /**工作城市*/
        mViewBinding.viewFilterWork.addOnCityCodeSelectedCallListener { _, cityDataList ->
            mFindWorkHomeViewModel?.setSelectCityDataList(cityDataList)
            // A city selection refreshes with the selected city name as its label.
            autoRefresh(label = getMSelectedCityName(), tab = "1")
            // Any filter change from the user clears the first-load flag, whichever callback it
            // comes through.
            isFirstLoad = false
        }
        /**附近工作*/
        mViewBinding.viewFilterWork.addOnNearbyCitySelectedListener {
            mSelectedNearbyCity = it
            mFindWorkHomeViewModel?.setSelectNearbyCityData(it)
            autoRefresh(tab = "1")
            isFirstLoad = false
        }
        /**综合*/
        mViewBinding.viewFilterWork.addOnClickSynthesisListener { bean ,_,cityDataList->
            val sortFilterBean = bean ?: SortFilterRepo().getSynthesisFilterData()
            // A null bean falls back to the repo's default synthesis entry, so the sort code and
            // name are always replaced and never left from an earlier choice.
            mSelectedSortCode = sortFilterBean.code
            mSelectedSortName = sortFilterBean.name
            /**通过viewModel传递*/
            mFindWorkHomeViewModel?.setSelectSortFilterData(sortFilterBean)
            mFindWorkHomeViewModel?.setSelectCityDataList(cityDataList)
            /**调用接口*/
            autoRefresh(false, tab = "1")
            isFirstLoad = false
            // A null LiveData value fails the `true ==` check, so the label filter is shown again
            // only when it is explicitly enabled.
            if (true == mViewModel.mLabelFilterEnableLiveData.value) {
                mViewBinding.viewFilterWork.showWorkLabel(true)
            }

        }
        /**最新*/
        mViewBinding.viewFilterWork.addOnClickNewestListener {bean ,_,cityDataList->
            val sortFilterBean = bean ?: SortFilterRepo().getNewestFilterData()
            mSelectedSortCode = sortFilterBean.code
            mSelectedSortName = sortFilterBean.name
            /**通过viewModel传递*/
            mFindWorkHomeViewModel?.setSelectSortFilterData(sortFilterBean)
            mFindWorkHomeViewModel?.setSelectCityDataList(cityDataList)
            /**调用接口*/
            autoRefresh(false, tab = "1")
            isFirstLoad = false
            if (true == mViewModel.mLabelFilterEnableLiveData.value) {
                mViewBinding.viewFilterWork.showWorkLabel(true)
            }
        }
        /**离我最近*/
        mViewBinding.viewFilterWork.addOnClickNearbyListener { bean, cityDataBean ->
            val sortFilterBean = bean ?: SortFilterRepo().getNearbyFilterData()
            mSelectedSortCode = sortFilterBean.code
            mSelectedSortName = sortFilterBean.name
            /**通过viewModel传递*/
            mFindWorkHomeViewModel?.setSelectSortFilterData(sortFilterBean)
            // This path also writes mSelectedNearbyCity and the home view model, so whichever
            // nearby selection fires last wins.
            mSelectedNearbyCity = cityDataBean
            mFindWorkHomeViewModel?.setSelectNearbyCityData(cityDataBean)
            /**调用接口*/
            autoRefresh(false, tab = "1")
            isFirstLoad = false
            if (true == mViewModel.mLabelFilterEnableLiveData.value) {
                mViewBinding.viewFilterWork.showWorkLabel(true)
            }
        }
        /**工作标签*/
        mViewBinding.viewFilterWork.addOnLabelSelectedListener { labelCode, labelList ->
            /**取 id 为 1 的标签组中第一个选中标签的 id*/
            mSalaryFilterId = labelList.filter { it.id == 1 }.flatMap { it.list }.map { it.id.toLong() }.firstOrNull()
            /**设置选中标签*/
            mSelectedLabelCode = labelCode
            /**拿到选中的标签名称*/
            mSelectedLabelName = mViewBinding.viewFilterWork.getSelectedLabelName()
            // The salary id, label code and label name are all stored before the refresh is
            // triggered.
            onSelectedLabelFilterData(labelList)
            autoRefresh(label = mSelectedLabelName, tab = "1")
            isFirstLoad = false
        }
    }

    /**初始化浮动banner*/
    private fun initFloatBannerView() {
        // Logged-out users get no float banner, and the animation helper is never bound to the
        // view.
        if (!UserManager.isLogin()) {
            return
        }
        // Both banner keys go in one comma-separated string, together with the page path.
        mViewBinding.viewFloatBanner.initFloatBannerData("job-layer-1,job-layer-2", "/find/work")
        mFloatBannerAnimationHelper.bindView(mViewBinding.viewFloatBanner)
    }

}
