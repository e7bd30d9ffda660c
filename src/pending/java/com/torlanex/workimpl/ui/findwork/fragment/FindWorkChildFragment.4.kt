package com.torlanex.workimpl.ui.findwork.fragment

import android.view.View
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.ui.findwork.adapter.FindWorkHomeKingKongAdapter
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.view.CountDownTimerStatus
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.compat.util.ModuleShareServiceUtil
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(), IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener {

    var mFindWorkHomeViewModel: FindWorkHomeViewModel? = null

    /**
     *   页面viewBinding
     */
    internal lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    private var mSelectWorkType: WorkTypeDto? = null

    /**
     * 当前选中的排序选项code（有默认值）
     */
    internal var mSelectedSortCode = SortFilterRepo.synthesisFilterCode

    /**
     * 当前选中排序项文本（有默认值）
     */
    private var mSelectedSortName = SortFilterRepo.synthesisFilterName

    /**
     * 当前选中的标签code
     */
    internal var mSelectedLabelCode: String? = null

    /**
     * 当前选择的标签文本
     */
    private var mSelectedLabelName = "筛选"

    /**
     * 选中的附近城市
     */
    private var mSelectedNearbyCity: RxBusAddressBean? = null

    private var markTitle = ""

    private var position = -1

    /**
     * 列表适配器
     */
    var mWorkListAdapter: WorkListFindWorkAdapter? = null

    /**
     *  选中城市列表
     *  @param cityDataList MutableList<CityDataBean>
     */
    override fun onSelectedCityData(cityDataList: MutableList<CityDataBean>?) {
        // Filter callbacks can arrive before the view is created. Touching the lateinit binding
        // then would throw, so the selection is dropped.
        if (!::mViewBinding.isInitialized) return
        mViewBinding.viewFilterWork.showSelectedCity(cityDataList, false)
        markTitle = mSelectedCityName
        this.isFirstLoad = true
    }

    /**
     *  选中附近城市数据
     *  @param nearbyCityData RxBusAddressBean
     */
    override fun onSelectedNearbyCityData(nearbyCityData: RxBusAddressBean) {
        if (!::mViewBinding.isInitialized) return
        mSelectedNearbyCity = nearbyCityData
        mViewBinding.viewFilterWork.showSelectedNearbyCity(nearbyCityData, false)
        // A nearby city has no title for tracking, so markTitle is cleared. The other filters set
        // it to the selected name.
        markTitle = ""
        this.isFirstLoad = true
    }

    /**
     * 选中的排序筛选项
     */
    override fun onSelectedSortFilterData(sortFilterBean: SortFilterBean?) {
        if (!::mViewBinding.isInitialized) return
        mViewBinding.viewFilterWork.setSelectedSortFilterData(sortFilterBean)
        sortFilterBean?.let {
            mSelectedSortName = it.name
            mSelectedSortCode = it.code
        } ?: run {
            SortFilterRepo().getSynthesisFilterData().apply {
                mSelectedSortName = this.name
                mSelectedSortCode = this.code
            }
        }
        markTitle = mSelectedSortName
        this.isFirstLoad = true
    }

    /**
     * 选中的标签筛选集合
     */
    override fun onSelectedLabelFilterData(labelList: MutableList<WorkLabelsBean>?) {
        if (!::mViewBinding.isInitialized) return
        mViewBinding.viewFilterWork.showSelectedLabel(labelList ?: emptyList(), false)
        mSelectedLabelCode = mViewBinding.viewFilterWork.selectedLabelCode
        // 记录选择标签名称
        mSelectedLabelName = mViewBinding.viewFilterWork.selectedLabelName
        markTitle = mSelectedLabelName
        this.isFirstLoad = true
    }

    /**
     * 刷新父fragment传过来的选中item
     * @param index Int
     */
    override fun refreshAssignTab(index: Int) {
        // This only refreshes when the parent points at this tab. Since position starts at -1, no
        // index matches until it is assigned.
        if (index == position) {
            autoRefresh(tabType = "1")
        }
        // Each filter callback sets isFirstLoad back to true, and the next tab refresh call clears
        // it, whether or not the index matched this tab.
        if (isFirstLoad) this.isFirstLoad = false
    }

    internal var parentFragmentHidden = false
    override fun onParentFragmentHidden(hidden: Boolean) {
        this.parentFragmentHidden = hidden
        if (!hidden) {
            kingKongScrollToFirstPosition()
        }
    }


    /**
     *  移除推荐提示布局
     */
    override fun removeRecTipView() {
        mWorkListAdapter?.removeRecTipView()
    }

    /**
     * 开关控制推荐列表数据刷新
     */
    private fun openRecommendSwitchRefreshData() {
        // Session data and the last synthesis time are cleared first, so the refresh starts from a
        // reset state.
        mViewModel.resetSessData()
        mViewModel.clearLastGetSynthesisTime()
        autoRefresh(tabType = "1")
    }

    /**
     * 判断是否登录
     */
    private fun insertNotLoggedInTipItemView() {
        val isLogin = UserManager.isLogin()
        // When logged out, pull-to-refresh and load-more are both turned off and the not-logged-in
        // tip item is inserted.
        mViewBinding.refreshLayout.setEnableRefresh(isLogin)
        mViewBinding.refreshLayout.setEnableLoadMore(isLogin)
        if (!isLogin) {
            mWorkListAdapter?.insertNotLoggedInTipView()
        }
    }

    /**
     *  设置开合状态
     */
    private fun setAppBarLayoutExpanded(expanded: Boolean) {
        mViewBinding.appbar.setExpanded(expanded, true)
    }

    private fun initKingKongRv() {
        mViewBinding.viewTransformer.recyclerView.run {
            adapter = mWorkKingKongAdapter
            attachOnItemClickListener(intArrayOf(), true) { _, i, _ ->
                val findWorkHomeKingKongDtos = mWorkKingKongAdapter.data
                // A position of -1 or one past the data is not consumed, so the click falls
                // through. Any valid item click is consumed.
                if (i != -1 && i < findWorkHomeKingKongDtos.size) {
                    // Visitors get the login dialog instead. No click event is logged and the
                    // count is not cleared.
                    if (VisitorModeManager.isVisitorMode()) {
                        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
                            ?.showLoginDialog(null)
                        return@attachOnItemClickListener true
                    }
                    findWorkHomeKingKongDtos[i].run {
                        handleKingKongItemClick(this)
                        // With no selected work type, 0 is logged as its id.
                        AppMarKEventUtil.initialize().clickMenu(
                            "/find/work",
                            mSelectWorkType?.id ?: 0L,
                            this.id ?: 0,
                            "transform"
                        )
                    }
                    mFindWorkHomeViewModel?.clearKingKongCount()
                    return@attachOnItemClickListener true
                }
                return@attachOnItemClickListener false
            }
        }
    }

    private val mWorkKingKongAdapter = FindWorkHomeKingKongAdapter()

    private fun handleKingKongItemClick(itemData: KingKongConfigBean) {
        if (VisitorModeManager.isVisitorMode()) {
            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
                ?.showLoginDialog(null)
            return
        }
        val jumpConfig = itemData.jumpConfig
        if (jumpConfig == null) return
        // The branches are tried in a fixed order and only the first match runs: mini program
        // (this needs both the app id and the path), then the H5 url, then the app url, then work
        // type ids, then a work type tab. A tab only counts if it is above zero.
        if (!jumpConfig.androidAppId.isNullOrEmpty() && !jumpConfig.androidPath.isNullOrEmpty()) {
            ModuleShareServiceUtil.openMiniProgram(
                jumpConfig.androidAppId,
                jumpConfig.androidPath
            )
        } else if (!jumpConfig.h5Url.isNullOrEmpty()) {
            // For "/daily" pages, the query is built from the last selected work type ids, the
            // selected city codes and the current page. For example, types 12 and 34 with city
            // 510100 give "?work=12,34&city=510100&forward=…". With nothing selected, the values
            // are empty.
            if (jumpConfig.h5Url.contains("/daily")) {
                CommonH5NavigationUtil.jumpToWebView(
                    jumpConfig.h5Url + "?work=${
                        mFindWorkHomeViewModel?.mLastSelectWorkTypeList?.map { it.getWorkTypeId() }?.joinToString(",") ?: ""
                    }&city=${
                        mFindWorkHomeViewModel?.cityDataList?.joinToString(",") { it.getCityCode() } ?: ""
                    }&forward=${MarkCompatUtil.getMarKatPage()}"
                )
            } else CommonH5NavigationUtil.jumpToWebView(jumpConfig.h5Url)
        } else if (!jumpConfig.androidUrl.isNullOrEmpty()) {
            BannerJumpServiceUtil.openPage(jumpConfig.androidUrl)
        } else if (!jumpConfig.workType.isNullOrEmpty()) {
            kingKongWorkTypeJump(workTypeIdList = jumpConfig.workType)
        } else if (jumpConfig.workTypeTab != null && jumpConfig.workTypeTab > 0) {
            mViewModel.run {
                queryKingKongWorkType(listOf(jumpConfig.workTypeTab))
            }
        }
    }

    private fun kingKongWorkTypeJump(
        tabWorkTypeList: List<WorkTypeDto> = emptyList(),
        workTypeIdList: List<Long> = emptyList()
    ) {
        // A non-empty tab list wins, and only its first entry is added. Otherwise the ids open the
        // work type selector and the integral task countdown is paused.
        if (tabWorkTypeList.isNotEmpty()) {
            mFindWorkHomeViewModel?.run {
                tabWorkTypeList.firstOrNull()?.let { addTabItem(it) }
            }
        } else {
            mFindWorkHomeViewModel?.run {
                openWorkTypeSelectorPage(workTypeIdList.map { WorkTypeDto(id = it) }.toMutableList())
                changeIntegralTaskStatus(CountDownTimerStatus.PAUSE)
            }
        }
    }

    /**
     *  回到第一个kingKong 位置
     */
    private fun kingKongScrollToFirstPosition() {
        // Scrolling only happens while the transformer row is visible. Any exception here is
        // ignored.
        try {
            if (mViewBinding.viewTransformer.visibility == View.VISIBLE) {
                mViewBinding.viewTransformer.recyclerView.scrollToPosition(0)
            }
        } catch (_: Exception) {
        }
    }

    private var isFirstLoad = true
}
