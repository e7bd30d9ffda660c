package com.torlanex.workimpl.ui.findwork.fragment

import android.os.Bundle
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.bean.RxBusAddressBean
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

class FindWorkChildFragment:
    BasicFragment<FindWorkChildViewModel>(),
    IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener
{
    companion object {

        private const val ARG_FROM = "arg_from"

        /**
         * from goes into the arguments Bundle so it is restored when the system recreates the
         * fragment.
         */
        fun newInstance(from: Int): FindWorkChildFragment {
            val fragment = FindWorkChildFragment()
            val args = Bundle()
            args.putInt(ARG_FROM, from)
            fragment.arguments = args
            return fragment
        }

    }

    private var from = 0

    // 父级操作项目（子项目与父级项目相互操作：相互调用）
    private var position = -1

    private var mFindWorkHomeViewModel: FindWorkHomeViewModel? = null

    private lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    private var mSelectedSortCode: Int = SortFilterRepo.SynthesisFilterCode
    private var mSelectedSortName: String = SortFilterRepo.SynthesisFilterName

    /**
     * 当前附加的主页
     */
    override fun tryAttachToParent() {
        // The parent view model is bound only under a FRAGMENT_TAG parent. Otherwise it stays null
        // and every parent-driven call here does nothing.
        if(  parentFragment?.tag?.startsWith(FRAGMENT_TAG) == true ) {
            val fr = parentFragment
            if( fr != null )  mFindWorkHomeViewModel = fr.obtainViewModel(FindWorkHomeViewModel::class.java)
        }
    }

    override fun needSwitchToRefresh(): Boolean {
        return true
    }

    private fun initSortFilterData() {
        // With no sortFilterBean on the parent, the synthesis code and name defaults stay
        // selected.
        mFindWorkHomeViewModel?.sortFilterBean?.let {
            mViewBinding.viewFilterWork.setSelectedSortFilterData(it)

            mSelectedSortCode = it.code
            mSelectedSortName = it.name
        }
    }

    private var mSelectedNearbyCity: RxBusAddressBean? = null

    private fun subscribeParentData() {
        mFindWorkHomeViewModel?.mWorkFilterLiveData?.observe(this) {
            // With the nearby sort selected, the nearby city is shown instead of the city list.
            if (SortFilterRepo.isNearbyFilter(mFindWorkHomeViewModel?.sortFilterBean?.code)) {
                mSelectedNearbyCity = mFindWorkHomeViewModel?.nearbyCityData
                mViewBinding.viewFilterWork.showSelectedNearbyCity(
                    mSelectedNearbyCity,
                    forceRefresh = false
                )

            } else {
                // 本地已有数据 就直接使用本地数据 不调用更新接口
                val cityDataList = (mFindWorkHomeViewModel?.cityDataList ?: it.citys)
                mFindWorkHomeViewModel?.cityDataList = cityDataList
                mViewBinding.viewFilterWork.showSelectedCity(
                    cityDataList,
                    forceRefresh = false,
                    actionCallback = {}
                )
            }
        }
        mFindWorkHomeViewModel?.mGetWorkTypeTabWorkInfo?.observe(this) {
            // Parent events carry a position, and only the child whose position equals the emitted
            // value reloads, so one emission drives one tab.
            if( it != null && position == it ) mViewModel.getFindWorkInfoForRecord(mSelectedSortCode, get_recommend()) { mViewModel.setShieldSwitch(turn = 1, notify = true) }
        }
        mFindWorkHomeViewModel?.mKingKongConfigLiveData?.observe(this) {
            setKingKongRvData(mViewModel.filterKingKongConfig(it))
        }

        mFindWorkHomeViewModel?.mRefreshCurrentDataLiveData?.observe(this) {
            if( it != null && position == it ) mViewModel.setShieldSwitch(turn = 1, notify = true)
        }

    }

    override fun get_position(): Int {
        return position
    }

    override fun getFrom(): Int {
        return from
    }

    override fun needRegisterEventBus(): Boolean {
        return true
    }

    /**
     * 父级刷新到当前项目事件通知
     */
    override fun childNotifyOfParentRefresh(refreshLevel: RefreshLevel): Boolean {
        // Walks the parent's child fragments with a FRAGMENT_TAG tag and handles only the first
        // one that holds this fragment. return@forEach just skips to the next element, so foundIt
        // is what stops later matches.
        val children = parentFragment?.childFragmentManager?.fragments
        var foundIt = false
        children?.forEach {
            if( it.tag?.startsWith(FRAGMENT_TAG) == true )  {
                if( foundIt ) {
                    return@forEach
                }
                if( it.isInnerFragment(this@FindWorkChildFragment) ) {
                    foundIt = true
                    if( it.isInnerFragment(this@FindWorkChildFragment) ) {
                        if( refreshLevel.level >= RefreshLevel.Middle.level ) {
                            (it as? IListDataStateView)?.setShieldSwitch(notify = true)
                        }

                        // 在执行刷新操作首先判断是否允许刷新 显示载入中状态，替换掉原先的数据
                        if ((it as? IExternalModule)?.allowToRefreshEver() == true && it.isInnerFragment(this@FindWorkChildFragment)) {
                            (it as? IExternalModule)?.let { module ->
                                if (module.justAllowVisibleRefresh() && !it.isVisible()) return@let
                                if(it is FindWorkChildFragment){
                                    it.lazyRefreshData {
                                        // Refreshes the resume filter text only once the lazy
                                        // refresh has run.
                                        it.mViewBinding.viewFindWorkResumeFilter.setWorkResumeText()
                                    }
                                }

                                // An empty list always gets processPageMemController(true).
                                // Otherwise it is true at Middle level or above, and below that it
                                // is false only for CollectWorkFragment.
                                if(  (it as? FindWorkChildFragment)?.mViewBinding?.rvHomeList?.adapter?.itemCount == 0 ) {
                                    module.processPageMemController(true)
                                } else {
                                    module.processPageMemController(if( ( refreshLevel.level >= RefreshLevel.Middle.level)) true else !(it is CollectWorkFragment) )
                                }
                            }
                        }

                    }
                }
            }
        }
        return foundIt
    }

    private fun getParamsWorkType(): Int {
        KLog.i("搜索========风口类型222 $position")
        return position
    }

    override fun isFirstServiceNeedParams(): Boolean {
        return true
    }

}
