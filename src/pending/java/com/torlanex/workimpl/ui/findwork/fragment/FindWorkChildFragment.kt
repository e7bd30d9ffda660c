package com.torlanex.workimpl.ui.findwork.fragment

import android.os.Bundle
import android.os.CountDownTimer
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.torlanex.workimpl.bean.dto.resp.CareerStrengthCompleteDto
import com.torlanex.workimpl.bean.dto.resp.RecruitSummaryMap
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.ui.decoration.WorkListItemDecorationForFilter
import com.torlanex.workimpl.ui.findwork.AppBarStateChangeListener
import com.torlanex.workimpl.ui.findwork.adapter.FindWorkHomeKingKongAdapter
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.dialog.CareerStrengthCompleteBottomSheet
import com.torlanex.workimpl.ui.findwork.dialog.DialogComplementWorkType
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkChildViewModel
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.ui.popup.CallPlanActivityDialog
import com.torlanex.workimpl.ui.workdetail.WorkDetailActivity
import com.torlanex.workimpl.util.FreeContactManager
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.AppGlobal
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.mamanger.UserManager
import com.jz.common.widget.floatbanner.FloatBannerAnimationHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding

class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(), IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener {

    companion object {
        const val KEY_WORK_TYPE = "key_work_type"
        const val KEY_POSITION = "key_position"

        fun newInstance(position: Int = 0, workType: WorkTypeDto? = null): FindWorkChildFragment {
            val args = Bundle().also {
                it.putInt(KEY_POSITION, position)
                it.putSerializable(KEY_WORK_TYPE, workType)
            }
            return FindWorkChildFragment().also { fragment ->
                fragment.arguments = args
            }
        }

        /**
         * Bundle.getInt returns 0 when the key is absent, so -1 means only that the arguments are
         * null.
         */
        fun getPosition(args: Bundle?) = args?.getInt(KEY_POSITION) ?: -1

        fun getWorkType(args: Bundle?) = args?.getSerializable(KEY_WORK_TYPE) as? WorkTypeDto
    }


    private val mWorkKingKongAdapter = FindWorkHomeKingKongAdapter()
    private val mFloatBannerAnimationHelper = FloatBannerAnimationHelper()

    private val mSelectedWorkTypeList = mutableListOf<WorkTypeDto>()

    private var mSelectedSortName: String = SortFilterRepo.synthesisFilterName
    private var mSelectedLabelName: String = "筛选"
    private var mSelectedSortCode = SortFilterRepo.synthesisFilterCode
    private var mAppBarCurrentState: AppBarStateChangeListener.State = AppBarStateChangeListener.State.EXPANDED
    private var mSelectWorkType: WorkTypeDto? = null
    private var isFirstLoad = true
    private var skipToPageName = ""
    private val onAdapterEventListener = object : WorkListFindWorkAdapter.OnAdapterEventListener {
        override fun onCareerStrengthOptionClick(
            careerStrengths: List<CareerStrengthCompleteDto.CareerStrength>,
            gid: Long?,
            oid: Long?
        ) {
            CareerStrengthCompleteBottomSheet.newInstance(
                careerStrengths,
                mSelectedWorkTypeCode?.toLongOrNull(),
                gid,
                oid?.let { listOf(it) },
            ).show(childFragmentManager, CareerStrengthCompleteBottomSheet.Companion::class.java.name)
        }
    }

    private var _pendingRequestAction: String? = null
    private var mFindWorkHomeViewModel: FindWorkHomeViewModel? = null

    private val mSelectedCityCode: String? get() = mViewBinding.viewFilterWork.getSelectedCityCode()

    private val mSelectedCityName: String? get() = mViewBinding.viewFilterWork.getSelectedCityName()

    private val mSelectedAllWorkTypeList: List<WorkTypeDto> get() = mFindWorkHomeViewModel?.mLastSelectWorkTypeList ?: listOf()

    private var countDownTimer: CountDownTimer? = null

    private var hasMoreData = true
    private var _itemDecorationForFilter = WorkListItemDecorationForFilter()
    private var markTitle: String = ""

    //是否第一次自动刷新
    private var isFirstAutoRefresh = false

    private var surpassOneScreen = false

    private var mSalaryFilterId: Long? = null

    private var mSelectedNearbyCity: RxBusAddressBean? = null

    var mSelectedWorkTypeCode: String? = null

    var mSelectedLabelCode: String? = null

    //是否为第一个tab
    private val isFirstTab get() = if (this.position == -1) getPosition(arguments) == 0 else this.position == 0

    //是否为推荐tab
    private val _recommend get() = mSelectWorkType?.id?.let { it == -1L }

    private lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    var mWorkListAdapter: WorkListFindWorkAdapter? = null

    private var position: Int = -1

    //主体的fragment是否被hide了
    var parentFragmentHidden = false

    private var isQuitApp = false

    private var isOnStop = false
    override fun onCreate(savedInstanceState: Bundle?) {
        this.position = getPosition(arguments)
        this.mSelectWorkType = getWorkType(arguments)?.also {
            mSelectedWorkTypeList.clear()
            mSelectedWorkTypeList.add(it)
            // On the recommend tab (id -1) the code comes from the home view model, which may
            // still be null here; onResume reads it again.
            mSelectedWorkTypeCode = if (-1L == it.id) mFindWorkHomeViewModel?.mLastSelectWorkTypeCode else it.id?.toString()
        }

        super.onCreate(savedInstanceState)
    }

    override fun createViewModel(): FindWorkChildViewModel {
        // The home view model is scoped to the FindWorkHomeFragment in the activity's fragment
        // manager. It stays null if no such fragment exists.
        mFindWorkHomeViewModel = requireActivity().supportFragmentManager.fragments.firstOrNull {
            it is FindWorkHomeFragment
        }?.let {
            ViewModelProvider(it)[FindWorkHomeViewModel::class.java]
        }
        return ViewModelProvider(this)[FindWorkChildViewModel::class.java]
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewBinding = WorkFragmentFindWorkChildBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
        FreeContactManager.registerRecruitFreeContactAwareComponent(
            lifecycleOwner = this,
            recruitFreeContactAwareComponent = object : FreeContactManager.RecruitFreeContactAwareComponent {
                override fun collectRecruitId(): Collection<Long?>? {
                    // The pids may include nulls for items without work_info.
                    return mWorkListAdapter?.data?.map { it.work_info?.pid }
                }

                override fun onFreeContactChange(map: Map<Long, RecruitSummaryMap.Summary>) {
                    mWorkListAdapter?.updateFreeContact(map)
                }
            }
        )
    }


    override fun onResume() {
        super.onResume()


        // initData sets this for a logged-out user on the first tab, so every later resume stops
        // here.
        if (isQuitApp) return

        if (mSelectWorkType?.id == -1L) mSelectedWorkTypeCode = mFindWorkHomeViewModel?.mLastSelectWorkTypeCode

        if (isFirstLoad) {
            isFirstLoad = false
            initData()
        }

        // The countdown runs only while the parent fragment is visible. onPause cancels it.
        if (!parentFragmentHidden) {
            startCountDownTimer()
        }
        // If the arguments now give a different index, position is updated, and data is reloaded
        // only when the new index is 0.
        getPosition(arguments).let { index ->
            if (this.position != index) {
                this.position = index
                if (index == 0) initData()
            }
        }

        kingKongScrollToFirstPosition()

        mWorkListAdapter?.also {
            // The recommend insert runs only under the synthesis sort. The click info is removed
            // afterwards so each click inserts at most once.
            if (it.clickWorkItemPid != null && SortFilterRepo.isSynthesisFilter(mSelectedSortCode)) {
                val pid = it.clickWorkItemPid
                val clickTime = it.clickWorkItemTime
                val workList = it.data ?: mutableListOf()

                mViewModel.getAIRecommendJobForInsert(pid, clickTime, workList)
                it.removeClickWorkItemInfo()
            }
        }

        //工种补齐弹框
        val complementJobTypeSwitch = DataStoreProxy.instance().getValue("Complete_job_type_popup_switch", "1")
        // When the key is absent the default is "1", so the popup is on.
        if (complementJobTypeSwitch == "1") {
            // skipToPageName is captured in onStop from the top activity, so this runs only when
            // coming back from WorkDetailActivity. It is then cleared so the dialog shows once per
            // return.
            if (skipToPageName == WorkDetailActivity::class.java.name) {
                skipToPageName = ""
                mViewModel.resetNewRecruitCountForSynthesis(mSelectedCityCode, mSelectedWorkTypeCode)

                mWorkListAdapter?.complementWorkTypeList?.takeIf { it.isNotEmpty() }?.let {
                    DialogComplementWorkType
                        .showDialog(getActivity(), it, mSelectedAllWorkTypeList) { workTypeList ->
                            if (workTypeList.size + mSelectedAllWorkTypeList.size > 5) {
                                mFindWorkHomeViewModel?.openComplementWorkTypeSelectorPage(workTypeList)
                            } else {
                                mFindWorkHomeViewModel?.addTabItemList(workTypeList)
                            }
                        }
                }
            }
        }

        // The first resume after onStop skips changeBottomIcon. A resume that follows only a pause
        // calls it.
        if (isOnStop) {
            isOnStop = false
        } else {
            changeBottomIcon(surpassOneScreen)
        }
    }


    override fun onPause() {
        super.onPause()

        cancelCountDownTimer()
    }

    override fun onStop() {
        super.onStop()
        isOnStop = true
        // Recorded so onResume can tell which page the user went to.
        skipToPageName = AppGlobal.getInstance().getTopActivityOfStack()?.javaClass?.name ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The dialog is dismissed and dropped along with the view so it does not outlive it.
        mCallPlanActivityDialog?.dismissPopup()
        mCallPlanActivityDialog = null
        mFloatBannerAnimationHelper.release()
    }


    private var mCallPlanActivityDialog: CallPlanActivityDialog? = null


    ///////////////////////////////init Section //////////////////////////////////////////////////


    private fun initView() {
        initWorkRV()

        initWorkFilterView()
        initPorcelainAreaView()

        initOnClickListener()

        initKingKongRv()

    }


    /**
     * 请求数据
     */
    private fun initData() {

        initSortFilterData()
        autoRefresh(isAutoRefresh = false, markTitle = markTitle, isInitData = true, markAction = "1")

        // The float banner and porcelain config load only on the first tab. The config is
        // requested only for a logged-in user.
        if (isFirstTab) {
            initFloatBannerView()

            if (UserManager.isLogin()) {
                mViewModel.getPorcelainAreaConfig("12", "13")
            }

            if (!UserManager.isLogin()) {
                isQuitApp = true
            }
        }

        mViewModel.judgeShowSelectLabel(mSelectedWorkTypeCode)
        mViewBinding.viewFilterWork.setTabWorkTypeId(mSelectWorkType?.id)
    }

}
