/*
 * Runs one tab of a job-listing screen: a paged, pull-to-refresh work list with a filter bar
 * (city, nearby, sort, labels), a horizontal shortcut strip, a porcelain area, a float banner and
 * a new-recruit tip. User actions and parent callbacks update the selected sort code, city, work
 * type and label. autoRefresh then either triggers the refresh layout, whose listener calls
 * getWorkListData, or calls getWorkListData directly. getWorkListData picks the nearby, newest or
 * synthesis loader from the sort code, and the LiveData observers registered in subscribeData fill
 * the adapter, set empty views and switch load-more on or off. Filter and work-type state is
 * shared with sibling tabs through a FindWorkHomeViewModel scoped to the parent home fragment.
 * onCreate reads the arguments, createViewModel links that parent ViewModel, onViewCreated builds
 * the views, and onResume runs the first load through initData.
 */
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
import com.torlanex.workimpl.util.FreeContactManager
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.AppGlobal
import com.jz.common.bean.RxBusAddressBean
import com.jz.common.mamanger.UserManager
import com.jz.common.widget.floatbanner.FloatBannerAnimationHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.workimpl.databinding.WorkFragmentFindWorkChildBinding
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findwork.dialog.DialogUninterestedWork
import com.torlanex.workimpl.ui.findwork.fragment.view.EmptyViewForNearby
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.ui.findwork.view.CountDownTimerStatus
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean
import com.jz.common.city.bean.CityDataBean
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.compat.util.BannerJumpServiceUtil
import com.jz.common.compat.util.ModuleShareServiceUtil
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.scaffold.attachOnItemClickListener
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.workimpl.bean.worklist.JumpConfigBean
import android.app.Activity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.appbar.AppBarLayout
import com.torlanex.workimpl.ui.findwork.dialog.MainNoticeCallDialog
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.scaffold.refresh.layout.constant.RefreshState
import com.jz.scaffold.refresh.layout.interf.IRefreshLayout
import com.jz.scaffold.refresh.layout.listener.SimpleMultiPurposeListener
import androidx.core.view.isVisible
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.findwork.IWorkSlideDistanceChange
import com.torlanex.workimpl.util.worklist.WorkListUtil
import com.jz.basic.tools.date.DateUtils
import com.jz.common.configure.CallPlanConfigure
import com.jz.common.mamanger.SetupConfigManager
import com.jz.scaffold.visible
import android.content.Context
import android.os.Parcelable
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.core.text.buildSpannedString
import com.torlanex.workimpl.bean.nativead.CompleteCareerStrengthGuideBean
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.common.meerkat.MeerkatElder
import com.jz.scaffold.popup.bottomsheet.IconableActionBottomSheet
import com.jz.scaffold.sp
import com.jz.scaffold.style
import com.jz.workimpl.databinding.WorkLayoutWorkEmptyForFilterBinding

/**
 * Tab fragment that takes the parent's filter, refresh and visibility callbacks through
 * IFindWorkChildExternal, and re-checks the career-strength guide when its bottom sheet reports
 * close or completion.
 */
class FindWorkChildFragment : BasicFragment<FindWorkChildViewModel>(), IFindWorkChildExternal,
    CareerStrengthCompleteBottomSheet.OnActionListener {

    /**
     * Argument keys and two factories; the first factory pairs with getPosition and getWorkType,
     * the second with getFrom.
     */
    companion object {
        const val KEY_WORK_TYPE = "key_work_type"
        const val KEY_POSITION = "key_position"

        /**
         * Stores the tab index and the work type as a Serializable; onCreate reads both back
         * through getPosition and getWorkType, so a null workType simply leaves mSelectWorkType
         * null.
         */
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
         * Gives -1 only when the bundle itself is null; a bundle that lacks the key gives getInt's
         * default of 0, so a fragment built by the from-based factory counts as position 0.
         */
        fun getPosition(args: Bundle?) = args?.getInt(KEY_POSITION) ?: -1

        /**
         * The safe cast yields null when the key is absent or holds another type, instead of
         * throwing.
         */
        fun getWorkType(args: Bundle?) = args?.getSerializable(KEY_WORK_TYPE) as? WorkTypeDto


        private const val ARG_FROM = "arg_from"

        /**
         * Stores only ARG_FROM, so on such a fragment getWorkType returns null and getPosition
         * returns 0, because the bundle is non-null.
         */
        fun newInstance(from: Int): FindWorkChildFragment {
            val fragment = FindWorkChildFragment()
            val args = Bundle()
            args.putInt(ARG_FROM, from)
            fragment.arguments = args
            return fragment
        }

    }


    /**
     * Adapter for the shortcut strip; setKingKongRvData replaces its data and initKingKongRv
     * routes its item clicks.
     */
    private val mWorkKingKongAdapter = FindWorkHomeKingKongAdapter()
    private val mFloatBannerAnimationHelper = FloatBannerAnimationHelper()

    /**
     * Filled in onCreate so it holds just this tab's own work type.
     */
    private val mSelectedWorkTypeList = mutableListOf<WorkTypeDto>()

    /**
     * The sort code decides which loader getWorkListData calls. Both fields start as the synthesis
     * filter and change in initSortFilterData, in onSelectedSortFilterData and in the filter-bar
     * sort listeners.
     */
    private var mSelectedSortName: String = SortFilterRepo.getSynthesisFilterName()
    /**
     * Default label title; it is replaced when labels are chosen and is then sent as the markTitle
     * of the next request.
     */
    private var mSelectedLabelName: String = "筛选"
    var mSelectedSortCode = SortFilterRepo.getSynthesisFilterCode()
    /**
     * Kept current by the app bar offset listener set up in initOnClickListener.
     */
    private var mAppBarCurrentState: AppBarStateChangeListener.State = AppBarStateChangeListener.State.EXPANDED
    /**
     * The tab's work type from the arguments; an id of -1 marks the recommend tab both in
     * _recommend and where the work-type code is chosen.
     */
    private var mSelectWorkType: WorkTypeDto? = null
    /**
     * While true, the next onResume runs initData. The onSelected*Data callbacks set it so that
     * the next resume reloads with the new filters, and the filter-bar listeners clear it after
     * they have loaded on their own.
     */
    private var isFirstLoad = true
    /**
     * Set in onStop to the class name of the activity on top of the stack; onResume compares it
     * with the work detail activity to decide whether to offer the complement work-type dialog.
     */
    private var skipToPageName = ""
    /**
     * Opens the career-strength bottom sheet. The selected work-type code is parsed to Long,
     * giving null when it is not numeric, and a present oid is wrapped in a one-element list.
     */
    private val onAdapterEventListener = object : WorkListFindWorkAdapter.OnAdapterEventListener {
        override fun onCareerStrengthOptionClick(
            careerStrengths: MutableList<CareerStrengthCompleteDto.CareerStrength>,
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

    /**
     * markAction left by autoRefresh before it triggers the refresh layout; the refresh and
     * load-more listeners use it once and clear it, falling back to "2" for refresh and "3" for
     * load more.
     */
    private var _pendingRequestAction: String? = null
    /**
     * Shared parent ViewModel; it stays null when no FindWorkHomeFragment is found, which is why
     * every use goes through a safe call.
     */
    var mFindWorkHomeViewModel: FindWorkHomeViewModel? = null

    /**
     * Read live from the filter view, so it needs mViewBinding to be initialized.
     */
    internal val mSelectedCityCode: String? get() = mViewBinding.viewFilterWork.getSelectedCityCode()

    private val mSelectedCityName: String? get() = mViewBinding.viewFilterWork.getSelectedCityName()
    @JvmName("selectedCityCodeOfFilter")
    private fun getMSelectedCityCode() = mSelectedCityCode
    @JvmName("selectedCityNameOfFilter")
    private fun getMSelectedCityName() = mSelectedCityName
    @JvmName("selectedAllWorkTypesOfHome")
    private fun getMSelectedAllWorkTypeList() = mSelectedAllWorkTypeList

    /**
     * Every work type the home screen has selected, or an empty list when there is no parent
     * ViewModel.
     */
    private val mSelectedAllWorkTypeList: List<WorkTypeDto> get() = mFindWorkHomeViewModel?.mLastSelectWorkTypeList ?: listOf()

    /**
     * Non-null only while a timer started by startCountDownTimer is running; cancel and restart
     * reset it to null.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * Set false after an empty page in the synthesis list; combinationCareerStrengthComplete
     * appends the guide past the end of the list only while this is false.
     */
    private var hasMoreData = true
    /**
     * One shared instance, so updateWorkListItemDecorationForFilter can remove it before it may
     * add it again.
     */
    private var _itemDecorationForFilter = WorkListItemDecorationForFilter()
    /**
     * Title sent with the next request; getWorkListData clears it afterwards, so only the first
     * request after a selection carries it.
     */
    private var markTitle: String = ""

    //是否第一次自动刷新
    private var isFirstAutoRefresh = false

    /**
     * True when the first visible list item index is 3 or more; passed to the activity through
     * changeBottomIcon.
     */
    private var surpassOneScreen = false

    /**
     * Id of the first selected label in label group 1, sent as its own parameter and removed from
     * the label code string by excludeSalaryFilter.
     */
    private var mSalaryFilterId: Long? = null

    /**
     * Nearby location used by the nearby loader; it is set from the filter bar, from
     * onSelectedNearbyCityData and from the parent's nearby data.
     */
    private var mSelectedNearbyCity: RxBusAddressBean? = null

    /**
     * For a normal tab this is the tab's id as a string, for example id 25 gives "25"; for the
     * recommend tab it is the parent's last selected code and is refreshed on every resume.
     */
    var mSelectedWorkTypeCode: String? = null

    /**
     * Comma-separated label ids, as excludeSalaryFilter splits it on commas.
     */
    var mSelectedLabelCode: String? = null

    //是否为第一个tab
    private val isFirstTab get() = if (this.position == -1) getPosition(arguments) == 0 else this.position == 0
    /**
     * Uses position once onCreate has set it, and reads the argument bundle while it is still -1.
     */
    @JvmName("firstTab")
    private fun isFirstTab() = isFirstTab

    //是否为推荐tab
    private val _recommend get() = mSelectWorkType?.id?.let { it == -1L }
    /**
     * true for the recommend tab, false for any other id, null when the tab has no work type or no
     * id; it is sent to every loader as the recommend flag.
     */
    @JvmName("recommendTab")
    private fun get_recommend() = _recommend

    /**
     * Set in onCreateView. The parent's onSelected* callbacks check isInitialized because they can
     * arrive before the view exists.
     */
    lateinit var mViewBinding: WorkFragmentFindWorkChildBinding
    /**
     * Stays null when initWorkRV runs without an activity, so every adapter call is a safe call.
     */
    var mWorkListAdapter: WorkListFindWorkAdapter? = null

    /**
     * -1 until onCreate. onResume compares it with the arguments again and reloads when the tab
     * has moved to index 0.
     */
    private var position: Int = -1

    //主体的fragment是否被hide了
    var parentFragmentHidden = false

    /**
     * Once true, onResume returns at its first check and skips all later resume work; it is set on
     * logout and by initData when the user is not logged in.
     */
    private var isQuitApp = false

    /**
     * Lets the first onResume after onStop skip changeBottomIcon and only clear the flag.
     */
    private var isOnStop = false
    /**
     * The arguments are read before super.onCreate, so position and the tab's work type are set
     * before the base class runs its own creation steps.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        this.position = getPosition(arguments)
        this.mSelectWorkType = getWorkType(arguments)?.also {
            mSelectedWorkTypeList.clear()
            mSelectedWorkTypeList.add(it)
            // A recommend tab (id -1) takes the parent's last selected code; any other tab uses
            // its own id, for example 12 becomes "12".
            mSelectedWorkTypeCode = if (-1L == it.id) mFindWorkHomeViewModel?.mLastSelectWorkTypeCode else it.id?.toString()
        }

        super.onCreate(savedInstanceState)
    }

    /**
     * Finds FindWorkHomeFragment among the activity's top-level fragments and scopes
     * FindWorkHomeViewModel to it, so all tabs under that fragment share one instance; this
     * fragment's own ViewModel is scoped to itself.
     */
    override fun createViewModel(): FindWorkChildViewModel {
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
        // Tied to this lifecycle: the manager asks for the pid of each listed job, which may
        // contain nulls, and passes the free-contact summaries keyed by pid back to the adapter.
        FreeContactManager.registerRecruitFreeContactAwareComponent(
            lifecycleOwner = this,
            component = object : FreeContactManager.RecruitFreeContactAwareComponent {
                override fun collectRecruitId(): Collection<Long?>? {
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


        // After logout, or after initData ran while logged out, resume work stops here.
        if (isQuitApp) return

        // Re-reads the code for the recommend tab because the parent's work-type selection may
        // have changed while this tab was paused.
        if (mSelectWorkType?.id == -1L) mSelectedWorkTypeCode = mFindWorkHomeViewModel?.mLastSelectWorkTypeCode

        // First resume, or a resume after an onSelected* callback set the flag, performs the full
        // load.
        if (isFirstLoad) {
            isFirstLoad = false
            initData()
        }

        // The notice timer runs only while the parent fragment is shown; onPause cancels it.
        if (!parentFragmentHidden) {
            startCountDownTimer()
        }
        // When the tab's index in the arguments has changed and the tab is now first, initData
        // runs again so it loads as the first tab.
        getPosition(arguments).let { index ->
            if (this.position != index) {
                this.position = index
                if (index == 0) initData()
            }
        }

        kingKongScrollToFirstPosition()

        // After the user returns from a clicked item in the synthesis sort, asks the ViewModel for
        // AI recommendations tied to that pid and click time, then clears the stored click so the
        // request is made once per click.
        mWorkListAdapter?.also {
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
        // The switch is read from DataStoreProxy and defaults to "1", meaning enabled.
        if (complementJobTypeSwitch == "1") {
            // Acts only when the work detail activity was on top when this fragment stopped;
            // clearing the name makes the dialog appear once per return.
            if (skipToPageName == "com.torlanex.workimpl.ui.workdetail.WorkDetailActivity") {
                skipToPageName = ""
                mViewModel.resetNewRecruitCountForSynthesis(mSelectedCityCode, mSelectedWorkTypeCode)

                // Offered only when the adapter has collected complement work types. If the picked
                // and existing types total more than 5 (for example 3 + 3 = 6) the selector page
                // opens; otherwise (for example 2 + 3 = 5) the types are added straight as tabs.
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

        // Right after a stop the bottom icon is left as it was; on other resumes it is re-sent
        // with the current surpassOneScreen.
        if (isOnStop) {
            isOnStop = false
        } else {
            changeBottomIcon(surpassOneScreen)
        }
    }


    override fun onPause() {
        super.onPause()

        // The timer stops with the page; onResume starts a new one if the parent is visible.
        cancelCountDownTimer()
    }

    override fun onStop() {
        super.onStop()
        isOnStop = true
        // Records the activity now on top so the next onResume knows where the user went.
        skipToPageName = AppGlobal.getInstance().getTopActivityOfStack()?.javaClass?.name ?: ""
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dismissing and nulling the dialog lets showCallPlanActivityDialog create a new one for a
        // later view.
        mCallPlanActivityDialog?.dismissPopup()
        mCallPlanActivityDialog = null
        mFloatBannerAnimationHelper.release()
    }


    /**
     * Once created this stays set until onDestroyView, and showCallPlanActivityDialog shows only
     * while it is null, so at most one call-plan dialog is shown per view lifetime.
     */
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

        // The parent's sort filter is copied first so the load below uses it. With isAutoRefresh
        // false and isInitData true, the first tab goes through the animated refresh layout and
        // other tabs load directly.
        initSortFilterData()
        autoRefresh(isAutoRefresh = false, markTitle = markTitle, isInitData = true, markAction = "1")

        // Only the first tab loads the float banner and the porcelain area config.
        if (isFirstTab) {
            initFloatBannerView()

            if (UserManager.isLogin()) {
                mViewModel.getPorcelainAreaConfig("12", "13")
            }

            // A logged-out first tab sets isQuitApp, so later resumes return at once.
            if (!UserManager.isLogin()) {
                isQuitApp = true
            }
        }

        // Asks whether label filtering applies to this work type and passes the tab's id to the
        // filter view.
        mViewModel.judgeShowSelectLabel(mSelectedWorkTypeCode)
        mViewBinding.viewFilterWork.setTabWorkTypeId(mSelectWorkType?.id)
    }

    /**
     * Fallback for getFrom when the arguments hold no ARG_FROM.
     */
    private var from = 0

    /**
     * 当前附加的主页
     */
    override fun tryAttachToParent() {
        // Only a parent whose tag starts with FRAGMENT_TAG supplies the shared
        // FindWorkHomeViewModel, and only when that parent is non-null.
        if(  parentFragment?.tag?.startsWith(FRAGMENT_TAG) == true ) {
            val fr = parentFragment
            if( fr != null )  mFindWorkHomeViewModel = fr.obtainViewModel(FindWorkHomeViewModel::class.java)
        }
    }

    override fun needSwitchToRefresh(): Boolean {
        return true
    }

    /**
     * Does nothing when the parent has no stored sort filter, leaving the synthesis defaults or
     * the earlier choice in place.
     */
    private fun initSortFilterData() {
        mFindWorkHomeViewModel?.sortFilterBean?.let {
            mViewBinding.viewFilterWork.setSelectedSortFilterData(it)

            mSelectedSortCode = it.code
            mSelectedSortName = it.name
        }
    }

    private fun subscribeParentData() {
        // When the parent publishes filter data, the nearby sort shows the parent's nearby city;
        // any other sort shows a city list.
        mFindWorkHomeViewModel?.mWorkFilterLiveData?.observe(this) {
            if (SortFilterRepo.isNearbyFilter(mFindWorkHomeViewModel?.sortFilterBean?.code)) {
                mSelectedNearbyCity = mFindWorkHomeViewModel?.nearbyCityData
                mViewBinding.viewFilterWork.showSelectedNearbyCity(
                    mSelectedNearbyCity,
                    forceRefresh = false
                )

            } else {
                // 本地已有数据 就直接使用本地数据 不调用更新接口
                val cityDataList = (mFindWorkHomeViewModel?.cityDataList ?: it.citys)
                // Prefers the parent's cached city list over the LiveData payload and stores the
                // result back, so the first payload stays in use until the cache is cleared on
                // logout.
                mFindWorkHomeViewModel?.cityDataList = cityDataList
                mViewBinding.viewFilterWork.showSelectedCity(
                    cityDataList,
                    forceRefresh = false,
                    actionCallback = {}
                )
            }
        }
        // The parent broadcasts a tab index, and only the tab with a matching position fetches;
        // its callback then turns the recommendation switch on.
        mFindWorkHomeViewModel?.mGetWorkTypeTabWorkInfo?.observe(this) {
            if( it != null && position == it ) mViewModel.getFindWorkInfoForRecord(mSelectedSortCode, get_recommend()) { mViewModel.setShieldSwitch(pubRecommend = 1, isRecommendDialog = false) }
        }
        // The parent's strip config is filtered by this ViewModel before it is shown.
        mFindWorkHomeViewModel?.mKingKongConfigLiveData?.observe(this) {
            setKingKongRvData(mViewModel.filterKingKongConfig(it))
        }

        mFindWorkHomeViewModel?.mRefreshCurrentDataLiveData?.observe(this) {
            // Refreshes only when the broadcast index matches this tab.
            if( it != null && position == it ) mViewModel.setShieldSwitch(pubRecommend = 1, isRecommendDialog = false)
        }

    }

    override fun get_position(): Int {
        return position
    }

    override fun getFrom(): Int {
        // Falls back to from, which is 0, both when the key is absent and when there are no
        // arguments.
        return arguments?.getInt(ARG_FROM, from) ?: from
    }

    override fun needRegisterEventBus(): Boolean {
        return true
    }

    /**
     * 父级刷新到当前项目事件通知
     */
    override fun childNotifyOfParentRefresh(refreshLevel: RefreshLevel): Boolean {
        // Walks the parent's child fragments whose tag starts with FRAGMENT_TAG and acts on the
        // first one that isInnerFragment reports as this fragment; returns whether one was found.
        val children = parentFragment?.childFragmentManager?.fragments
        var foundIt = false
        children?.forEach {
            if( it.tag?.startsWith(FRAGMENT_TAG) == true )  {
                // After the match every later fragment is skipped, because return@forEach here
                // acts like continue.
                if( foundIt ) {
                    return@forEach
                }
                if( it.isInnerFragment(this@FindWorkChildFragment) ) {
                    foundIt = true
                    if( it.isInnerFragment(this@FindWorkChildFragment) ) {
                        // Middle or higher refresh levels also call setShieldSwitch(notify = true)
                        // on the matched fragment before refreshing.
                        if( refreshLevel.level >= RefreshLevel.Middle.level ) {
                            (it as? IListDataStateView)?.setShieldSwitch(notify = true)
                        }

                        // 在执行刷新操作首先判断是否允许刷新 显示载入中状态，替换掉原先的数据
                        if ((it as? IExternalModule)?.allowToRefreshEver() == true && it.isInnerFragment(this@FindWorkChildFragment)) {
                            (it as? IExternalModule)?.let { module ->
                                if (module.justAllowVisibleRefresh() && !it.isVisible()) return@let
                                // Refreshes lazily and, once done, resets the resume filter text
                                // of that fragment.
                                if(it is FindWorkChildFragment){
                                    it.lazyRefreshData {
                                        it.mViewBinding.viewFindWorkResumeFilter.setWorkResumeText()
                                    }
                                }

                                // An empty home list always passes true to
                                // processPageMemController.
                                if(  (it as? FindWorkChildFragment)?.mViewBinding?.rvHomeList?.adapter?.itemCount == 0 ) {
                                    module.processPageMemController(true)
                                } else {
                                    // With a non-empty list, Middle or higher passes true; lower
                                    // levels pass true unless the fragment is a
                                    // CollectWorkFragment.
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

    /**
     * 数据订阅
     */
    override fun subscribeData() {
        // Parent subscriptions are registered right after the base class's, before this fragment's
        // own observers.
        super.subscribeData()
        subscribeParentData()
        // On logout the stored filters, the dialog queue, the banner load flag, the session data
        // and the parent's cached sort and city are all cleared, and isQuitApp stops later resume
        // work.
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
            // Synthesis results: page 1 replaces the list and later pages append. An empty page 1
            // shows an empty view, turns load-more off and clears hasMoreData; an empty later page
            // marks no more data.
            mWorkListAdapter?.isDetailNeedShowUninterested = true
            mWorkListAdapter?.isIntegrated = true
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()

            val listData = doAdInsert(it?.toMutableList())
            if (mViewModel.currentPageForSynthesis == 1) {
                // Exposure counting restarts on each first page of the synthesis list.
                mWorkListAdapter?.resetExposeCount()
                if (it.isNullOrEmpty()) {
                    //数据为空
                    mWorkListAdapter?.addNewDataList(listData)
                    activity?.let { context ->
                        hasMoreData = false
                        // The filter-specific empty view is used only when label filtering is
                        // enabled and at least one filter is set; otherwise the generic empty
                        // layout is used.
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
                    hasMoreData = true
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)
                    updateWorkListItemDecorationForFilter(true)
                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(listData)
                    // A new first page scrolls to the first item after the headers.
                    scrollToPosition()
                    (parentFragment as? IFindWorkHomeExternal)?.recheckStreamerShowCondition(mFindWorkHomeViewModel?.mLastSelectWorkTypeList)
                    // For the first tab, or when logged out, refresh and load-more follow the
                    // login state, and the login tip is added when logged out; a logged-in first
                    // tab therefore keeps both on.
                    if (isFirstTab() || !UserManager.isLogin()) insertNotLoggedInTipItemView()
                }
            } else {
                if (it.isNullOrEmpty()) {
                    hasMoreData = false
                    mViewBinding.refreshLayout.setNoMoreData(true)
                    updateWorkListItemDecorationForFilter(false)
                } else {
                    mWorkListAdapter?.addData(listData ?: emptyList())
                }
            }

            // The watermark footer is updated after every page, with that page number and the raw
            // result size (0 when null).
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
            // The career-strength guide is applied again each time the list changes, using the
            // last value the ViewModel holds.
            combinationCareerStrengthComplete(mViewModel.careerStrengthCompleteLive.value)

            //插入帮助入口
            val helpEntity = mViewModel.mWorkListSynthesisInsertLiveData.value
            // The latest help entry is reapplied after each page; the observer below handles
            // entries that arrive later.
            helpEntity?.let { enity -> mWorkListAdapter?.insertDaltaToGuide(enity) }
        }
        //综合 帮助入口
        mViewModel.mWorkListSynthesisInsertLiveData.observe(this) {
            // A null entry is ignored, leaving any entry already in the list.
            if (it == null) {
                return@observe
            } else {
                mWorkListAdapter?.insertDaltaToGuide(it)
            }
        }

        //最新
        mViewModel.mWorkListNewestLiveData.observe(this) {
            // Newest results follow the synthesis flow but leave hasMoreData and the exposure
            // count untouched and add no recommendation tip or guide.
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
            // Nearby results follow the same flow but turn off the uninterested option in details
            // and use a location-aware empty view.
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
                            // Without location permission, the empty view triggers an animated
                            // refresh once it gets a location.
                            if (!emptyView.isHavePermission()) {
                                //定位成功后重新加载
                                emptyView.onGpsLocationSuccessListener = {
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
            // The refresh animations stop on every notice; a true value also clears the list and
            // shows a location-failed empty view, unless the filter-specific empty view applies.
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            //空布局为定位失败
            if (it) {
                mWorkListAdapter?.addNewDataList(null)
                val context = activity ?: return@observe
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
            // Stops both animations and returns to the first item after the headers.
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            scrollToPosition()
        }

        //新增招工数量提示
        mViewModel.mNewRecruitCountLiveData.observe(this
        ) { bean ->
            bean ?: return@observe
            // Shows the count of new posts for this tab and sort; getWorkListData hides it again
            // on every refresh.
            mViewBinding.viewNewRecruit.show(
                bean.count,
                bean.plan,
                mSelectWorkType?.id,
                this.mSelectedSortCode
            )
        }
        // Items the ViewModel reports as already listed are removed first, then the whole batch is
        // inserted at the top and the list scrolls there.
        mViewModel.mNewRecruitWorkForNewestLiveData.observe(this
        ) { list ->
            if (list.isNullOrEmpty()) {
                return@observe
            }
            //移除重复数据
            list
                .let {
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
            // Only the value 1 removes the stored drop item.
            if (1 == it) {
                mWorkListAdapter?.removeDropWorkInfo()
            }
        }
        //职位下架通知（补充说明 当页面不可见 则不做通知刷新处理）
        mViewModel.mWorkTypeOffline.observe(this
        ) {
            // Reported only while the tab has a position and is resumed; the recommend tab reports
            // nothing, and other tabs report their id, or 0 when it is null.
            if (position != -1 && isResumed) {
                if (mSelectWorkType != null && mSelectWorkType?.id == -1L) {
                    return@observe
                }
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
        // Shows or hides the label entry in the filter bar.
        mViewModel.mLabelFilterEnableLiveData.observe(this) {
            mViewBinding.viewFilterWork.showWorkLabel(it)
        }
        //屏蔽开关设置回调
        mViewModel.mSetShieldSwitchLiveData.observe(this
        ) {
            // A value of 1 removes the recommendation tip on all tabs through the parent and shows
            // a toast; any value, including null, triggers a reload.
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
        // A change to the personal recommendation setting reloads only under the synthesis or
        // newest sort.
        CommonDataBusManager.observePersonPubRecommendChange(this) {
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
                // AI recommendations are inserted only under the synthesis sort.
                mWorkListAdapter?.insertAIRecommendWork(list)
            }
        }
        //角色变更
        CommonDataBusManager.observeRoleChange(this) {
            // After a role change the cached porcelain config (first tab only) and the strip
            // config are filtered again for the new role.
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
            // Work types found for a strip tab id come back here and are added as a tab.
            kingKongWorkTypeJump(it)
        }
        //不感兴趣
        mViewModel.mUninterestedReasonLiveData.observe(this
        ) {
            // first is the job and second its reason list; the chosen reason and text are sent
            // back to the ViewModel.
            it ?: return@observe
            DialogUninterestedWork.showDialog(
                activity,
                it.second.toMutableList(),
                it.first
            ) { workEntity, reason, content ->
                mViewModel.submitUninterestedReason(workEntity, reason, content)
            }
        }
        mViewModel.mSubmitUninterestedReasonLiveData.observe(this
        ) {
            // Removes the filtered job from the list once the reason is accepted.
            mWorkListAdapter?.removeWorkItem(it)
            JgjCommonToast.instance().showShortToast(context, "已为您过滤该条信息", 1)
        }

        //职业力完善信息
        mViewModel.careerStrengthCompleteLive.observe(this
        ) {
            combinationCareerStrengthComplete(it)
        }
    }

    /**
     *  选中城市列表
     *  @param cityDataList MutableList<CityDataBean>
     */
    override fun onSelectedCityData(cityDataList: List<CityDataBean>?) {
        // Only updates the display and sets isFirstLoad; the reload happens in the next onResume
        // through initData.
        if (!::mViewBinding.isInitialized) return
        mViewBinding.viewFilterWork.showSelectedCity(cityDataList, false)
        markTitle = mSelectedCityName ?: ""
        this.isFirstLoad = true
    }

    /**
     *  选中附近城市数据
     *  @param nearbyCityData RxBusAddressBean
     */
    override fun onSelectedNearbyCityData(nearbyCityData: RxBusAddressBean) {
        // Like the city callback, the reload is left to the next onResume.
        if (!::mViewBinding.isInitialized) return
        mSelectedNearbyCity = nearbyCityData
        mViewBinding.viewFilterWork.showSelectedNearbyCity(nearbyCityData, false)
        markTitle = ""
        this.isFirstLoad = true
    }

    /**
     * 选中的排序筛选项
     */
    override fun onSelectedSortFilterData(sortFilterBean: SortFilterBean?) {
        // A null bean falls back to the synthesis filter for both name and code.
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
        // After the labels are shown, the code and name are read back from the filter view so they
        // match what it displays.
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
        // Only the tab at the given index reloads, through an animated refresh that also expands
        // the app bar.
        if (index == position) {
            autoRefresh(markAction = "1")
        }
        if (isFirstLoad) this.isFirstLoad = false
    }
    override fun onParentFragmentHidden(hidden: Boolean) {
        // Resets the strip scroll when the parent becomes visible again; the timer waits for the
        // next resume.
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
        // Clears the ViewModel's session data and its last synthesis fetch time, then runs an
        // animated refresh with action "1".
        mViewModel.resetSessData()
        mViewModel.clearLastGetSynthesisTime()
        autoRefresh(markAction = "1")
    }

    /**
     * 判断是否登录
     */
    private fun insertNotLoggedInTipItemView() {
        // Refresh and load-more follow the login state, and the tip item is added only when logged
        // out.
        val isLogin = UserManager.isLogin()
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
            // An item click inside the list range is consumed: visitors get the login dialog,
            // other users go through handleKingKongItemClick, then a click event is sent with the
            // tab id and item id (0 when null) and the parent's strip count is cleared.
            attachOnItemClickListener(intArrayOf(), true) { _, i, _ ->
                val findWorkHomeKingKongDtos = mWorkKingKongAdapter.data
                if (i != -1 && i < findWorkHomeKingKongDtos.size) {
                    if (VisitorModeManager.isVisitorMode()) {
                        ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
                            ?.showLoginDialog(null)
                        return@attachOnItemClickListener true
                    }
                    findWorkHomeKingKongDtos[i].run {
                        handleKingKongItemClick(this)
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
                // Returns false for a position outside the data so the click is not consumed.
                return@attachOnItemClickListener false
            }
        }
    }

    /**
     * Routes a shortcut item in a fixed order: mini program (needs both app id and path), web
     * page, native page, work-type selector, then work-type tab lookup. Only the first match runs,
     * so an item with both h5Url and androidUrl opens just the web page.
     */
    private fun handleKingKongItemClick(itemData: KingKongConfigBean) {
        if (VisitorModeManager.isVisitorMode()) {
            ServiceHelper.getServiceProvider(LoginNavigationService::class.java)
                ?.showLoginDialog(null)
            return
        }
        val jumpConfig = itemData.jumpConfig
        // An item with no jump config does nothing.
        if (jumpConfig == null) return
        if (!jumpConfig.androidAppId.isNullOrEmpty() && !jumpConfig.androidPath.isNullOrEmpty()) {
            ModuleShareServiceUtil.openMiniProgram(
                jumpConfig.androidAppId,
                jumpConfig.androidPath
            )
        } else if (!jumpConfig.h5Url.isNullOrEmpty()) {
            // URLs containing "/daily" get the selected work-type ids and city codes joined with
            // commas plus the page name; for example types 3 and 7 with cities 10 and 20 give
            // "?work=3,7&city=10,20&forward=…".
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
            // A list of work-type ids opens the selector page with them.
            kingKongWorkTypeJump(workTypeIdList = jumpConfig.workType)
        } else if (jumpConfig.workTypeTab != null && jumpConfig.workTypeTab > 0) {
            mViewModel.run {
                // A positive tab id is looked up by the ViewModel, and the result arrives through
                // mWorkTypeDtoLiveData, which calls kingKongWorkTypeJump with the found types.
                queryKingKongWorkType(listOf(jumpConfig.workTypeTab))
            }
        }
    }

    private fun kingKongWorkTypeJump(
        tabWorkTypeList: List<WorkTypeDto> = emptyList(),
        workTypeIdList: List<Long> = emptyList()
    ) {
        // A non-empty tab list adds only its first entry as a tab; otherwise the selector opens
        // with the given ids (an empty list when none) and the integral task is paused.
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
        // Accessing mViewBinding before onCreateView throws for a lateinit property, and the catch
        // ignores it; the strip scrolls only when visible.
        try {
            if (mViewBinding.viewTransformer.visibility == View.VISIBLE) {
                mViewBinding.viewTransformer.recyclerView.scrollToPosition(0)
            }
        } catch (_: Exception) {
        }
    }

    private fun initPorcelainAreaView() {
        // Porcelain clicks are turned into a strip item that carries only the app, path, native
        // and web targets, so they go through the same routing as strip items.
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
        // Opening the city picker pauses the integral task.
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
            // The choice is sent to the parent so other tabs share it, the list reloads with the
            // city name as the title, and isFirstLoad is cleared so the next resume does not load
            // again.
            autoRefresh(markTitle = getMSelectedCityName() ?: "", markAction = "1")
            isFirstLoad = false
        }
        /**附近工作*/
        mViewBinding.viewFilterWork.addOnNearbyCitySelectedListener {
            // Stores the nearby location both here and in the parent, then reloads.
            mSelectedNearbyCity = it
            mFindWorkHomeViewModel?.setSelectNearbyCityData(it)
            autoRefresh(markAction = "1")
            isFirstLoad = false
        }
        /**综合*/
        mViewBinding.viewFilterWork.addOnClickSynthesisListener { bean ,_,cityDataList->
            val sortFilterBean = bean ?: SortFilterRepo().getSynthesisFilterData()
            // Falls back to the synthesis filter, sends sort and city to the parent, and loads
            // directly without the refresh animation; the label entry is shown again when label
            // filtering is enabled.
            mSelectedSortCode = sortFilterBean.code
            mSelectedSortName = sortFilterBean.name
            /**通过viewModel传递*/
            mFindWorkHomeViewModel?.setSelectSortFilterData(sortFilterBean)
            mFindWorkHomeViewModel?.setSelectCityDataList(cityDataList)
            /**调用接口*/
            autoRefresh(false, markAction = "1")
            isFirstLoad = false
            if (true == mViewModel.mLabelFilterEnableLiveData.value) {
                mViewBinding.viewFilterWork.showWorkLabel(true)
            }

        }
        /**最新*/
        mViewBinding.viewFilterWork.addOnClickNewestListener {bean ,_,cityDataList->
            val sortFilterBean = bean ?: SortFilterRepo().getNewestFilterData()
            // Same flow as synthesis but falls back to the newest filter.
            mSelectedSortCode = sortFilterBean.code
            mSelectedSortName = sortFilterBean.name
            /**通过viewModel传递*/
            mFindWorkHomeViewModel?.setSelectSortFilterData(sortFilterBean)
            mFindWorkHomeViewModel?.setSelectCityDataList(cityDataList)
            /**调用接口*/
            autoRefresh(false, markAction = "1")
            isFirstLoad = false
            if (true == mViewModel.mLabelFilterEnableLiveData.value) {
                mViewBinding.viewFilterWork.showWorkLabel(true)
            }
        }
        /**离我最近*/
        mViewBinding.viewFilterWork.addOnClickNearbyListener { bean, cityDataBean ->
            val sortFilterBean = bean ?: SortFilterRepo().getNearbyFilterData()
            // Same flow but falls back to the nearby filter and stores the nearby location instead
            // of a city list.
            mSelectedSortCode = sortFilterBean.code
            mSelectedSortName = sortFilterBean.name
            /**通过viewModel传递*/
            mFindWorkHomeViewModel?.setSelectSortFilterData(sortFilterBean)
            mSelectedNearbyCity = cityDataBean
            mFindWorkHomeViewModel?.setSelectNearbyCityData(cityDataBean)
            /**调用接口*/
            autoRefresh(false, markAction = "1")
            isFirstLoad = false
            if (true == mViewModel.mLabelFilterEnableLiveData.value) {
                mViewBinding.viewFilterWork.showWorkLabel(true)
            }
        }
        /**工作标签*/
        mViewBinding.viewFilterWork.addOnLabelSelectedListener { labelCode, labelList ->
            /**取 id 为 1 的标签组中第一个选中标签的 id*/
            mSalaryFilterId = labelList.filter { it.id == 1L }.flatMap { it.list }.mapNotNull { it.id }.firstOrNull()
            /**设置选中标签*/
            mSelectedLabelCode = labelCode
            /**拿到选中的标签名称*/
            mSelectedLabelName = mViewBinding.viewFilterWork.getSelectedLabelName()
            // onSelectedLabelFilterData sets isFirstLoad, so it is cleared after the reload to
            // avoid a second load on resume.
            onSelectedLabelFilterData(labelList)
            autoRefresh(markTitle = mSelectedLabelName, markAction = "1")
            isFirstLoad = false
        }
    }

    /**初始化浮动banner*/
    private fun initFloatBannerView() {
        // The float banner loads only for logged-in users.
        if (!UserManager.isLogin()) {
            return
        }
        mViewBinding.viewFloatBanner.initFloatBannerData("job-layer-1,job-layer-2", "/find/work")
        mFloatBannerAnimationHelper.bindView(mViewBinding.viewFloatBanner)
    }

    private fun initWorkRV() {
        //非首个tab的回弹时间为0.3s
        if (!isFirstTab())
            // Tabs other than the first use a 300 ms rebound.
            mViewBinding.refreshLayout.setReboundDuration(300)

        // 工作列表
        val linearLayoutManager = LinearLayoutManager(activity)
        mViewBinding.rvWork.layoutManager = linearLayoutManager
        // The list adapter is built only when an activity is present and gets this tab's index,
        // work type, all selected types and the event listener.
        this.mWorkListAdapter = activity?.let {
            WorkListFindWorkAdapter(it, this, position, mSelectWorkType, getMSelectedAllWorkTypeList(), onAdapterEventListener)
                .apply {
                    // Clicking the help entry shows a notice dialog for its type on the activity.
                    setOnDaltaToGuideClickListener {type->
                        MainNoticeCallDialog.getInstance(type).show(it)

                    }
                mViewBinding.rvWork.adapter = this
                setResultCallBack { result ->
                    result ?: return@setResultCallBack
                    when (result.resultCode) {
                        // A result with an uninterested_id extra removes that job from the current
                        // sort's list.
                        Activity.RESULT_OK -> {
                            val intent = result.data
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
                // Handles taps on child views: the left tip button saves its close time and
                // removes the tip on all tabs, the right one turns the recommendation switch on,
                // and the card close icon requests reasons for the dislike dialog.
                setOnItemClickListener(
                    mViewBinding.rvWork,
                    intArrayOf(R.id.tv_rec_tip_left, R.id.tv_rec_tip_right, R.id.iv_work_card_close)
                ) { _, position, v ->

                    val item = mWorkListAdapter?.getItem(position)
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
            // Called when scrolling reaches the load threshold, and loads more without the refresh
            // animation.
            override fun autoLoadData() {
                //刷新触发手动滚动到列表的时候，被动加载数据的方法
                mViewBinding.refreshLayout.autoLoadMoreNosense()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // When scrolling stops the banner reappears. The call-plan dialog is tried once
                // the last visible index is 20 or more: an index of 19 gives 20, which is not
                // above 20, while 20 gives 21.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFloatBannerAnimationHelper.showFloatBannerView()
                    if (linearLayoutManager.findLastVisibleItemPosition() + 1 > 20) {
                        //召回一下拨打任务
                        showCallPlanActivityDialog()
                    }
                    //滚动停止的时候判断一下是否超过一屏
                    judgeSurpassOneScreen()
                } else {
                    // While the list moves the banner hides; a drag also closes the keyboard,
                    // enables marking and starts the browse timer.
                    mFloatBannerAnimationHelper.hideFloatBannerView()
                    //用户触摸滑动视坑，无论上滑下滑都收起软键盘
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING && KeyboardUtils.isKeyboardVisible(
                            requireActivity()
                        )
                    ) {
                        KeyboardUtils.hideKeyboard(recyclerView)
                    }
                    if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                        mWorkListAdapter?.setEnableMark()
                        // 开始滑动浏览计时
                        mFindWorkHomeViewModel?.startSlideForBrowseRecruitTipsTimer()
                    }
                }

                (recyclerView.layoutManager as? LinearLayoutManager)
                    ?.findFirstVisibleItemPosition()
                    ?.let {
                        // The top button hides at index 0 and shows from index 5 on; indexes 1 to
                        // 4 keep its current state.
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

        mViewBinding.refreshLayout.setOnRefreshListener {
            // Uses the action left by autoRefresh, or "2" for a user pull.
            getWorkListData(
                isRefresh = true,
                markAction = _pendingRequestAction ?: "2"
            )
            _pendingRequestAction = null
            // Restarting the timer makes its interval count from this refresh.
            restartCountDownTimer()
            mWorkListAdapter?.setEnableMark()
        }

        mViewBinding.refreshLayout.setOnLoadMoreListener {
            // Uses the pending action, or "3" for a normal load more.
            getWorkListData(
                false,
                markAction = _pendingRequestAction ?: "3"
            )
            _pendingRequestAction = null
        }
        mViewBinding.refreshLayout.setOnMultiPurposeListener(object : SimpleMultiPurposeListener() {
            override fun onStateChanged(
                refreshLayout: IRefreshLayout,
                oldState: RefreshState,
                newState: RefreshState
            ) {
                // When a refresh finishes, the app bar collapses, except after the first tab's
                // initial automatic refresh; that flag is then cleared.
                if (oldState == RefreshState.RefreshFinish) {
                    //刷新结束后，非首次自动刷新时收起 appbarlayout
                    if (!isFirstAutoRefresh) {
                        setAppBarLayoutExpanded(false)
                    }
                    isFirstAutoRefresh = false
                }
            }

        })
        // Any item click pauses the integral task.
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
                // Records the app bar state on every offset change.
                mAppBarCurrentState = state
            }

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            }
        })

        mViewBinding.ibScrollToTop.setOnClickListener {
            Tracker.onClick(it)
            // Expands the app bar, returns to the first item after the headers and hides the
            // button.
            setAppBarLayoutExpanded(true)
            scrollToPosition()
            mViewBinding.ibScrollToTop.visibility = View.GONE
        }

        mViewBinding.viewNewRecruit.setOnClickTipsListener {
            // Under synthesis, opens the new-post web page with the count, work type and city,
            // then resets the count and the exposure counting.
            if (SortFilterRepo.isSynthesisFilter(mSelectedSortCode)) {
                CommonH5NavigationUtil.jumpToNewWorkRecommend(mViewModel.getNewRecruitCount(),mSelectedWorkTypeCode ?: "" ,getMSelectedCityCode() ?: "")
                this.mViewModel.resetNewRecruitCountForSynthesis(
                    getMSelectedCityCode()
                    ,mSelectedWorkTypeCode
                )
                mWorkListAdapter?.resetExposeCount()
            }
            // Under newest, loads the newest list with the current filters.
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
 
    private fun setFirstItemTopMargin(firstItemTopMargin: Int) {
        mWorkListAdapter?.setFirstItemTopMargin(firstItemTopMargin)
    }

    private fun setKingKongRvData(dataList: List<KingKongConfigBean>) {
        // An empty config hides the strip. The indicator is shown only for more than 5 items, so 6
        // items show it and 5 do not.
        if (dataList.isEmpty()) {
            mViewBinding.viewTransformer.isVisible = false
            return
        }
        mViewBinding.viewTransformer.isVisible = true
        mViewBinding.viewTransformer.indicatorView.visible(dataList.size > 5)
        mWorkKingKongAdapter.addNewDataList(dataList)
    }

    /**
     * 启动倒计时定时器
     */
    private fun startCountDownTimer() {
        // Runs only when logged in, and keeps a single timer at a time. The configured interval is
        // in seconds, so 30 gives 30000 ms.
        if (UserManager.isLogin().not()) return
        if (null == countDownTimer) {
            val countDownInterval = SetupConfigManager.getJobNoticeIntervalTime()
            countDownTimer = JobNoticeCountDownTimer(countDownInterval * 1000L, this)
            countDownTimer?.start()
        }
    }

    /**
     * 重启定时器
     */
    private fun restartCountDownTimer() {
        // Cancels and nulls the timer first, because startCountDownTimer does nothing while one
        // exists.
        countDownTimer?.cancel()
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
        // Shown only on the first tab, when the call plan switch is on, the user is a newcomer, no
        // other scroll dialog is showing and none has been created here yet.
        if (isFirstTab().not()) return
        if (CallPlanConfigure.getCallPlanSwitchStatus() && CallPlanConfigure.isCallPlanNewcomer()
            && WorkListUtil.isShowingScrollDialog().not() && mCallPlanActivityDialog == null
        ) {
            val showTime = DataStoreProxy.instance()
                .getValue("work_shown_call_plan_activity_time", 0L)
            // Shown once per day: a stored time of 0 or from another day shows it and stores the
            // current time, while a time from today skips it.
            if (showTime == 0L || DateUtils.isToady(showTime).not()) {
                DataStoreProxy.instance().putValue(
                    "work_shown_call_plan_activity_time",
                    System.currentTimeMillis()
                )
                // The shared flag blocks other scroll dialogs until this one is dismissed.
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

    /**
     * Indexes count data items, so the header count is added: with 2 headers, position 3 scrolls
     * to adapter index 5, and any position of 0 or less goes to the first item after the headers.
     */
    private fun scrollToPosition(position: Int = 0, isHideKingKong: Boolean = false) {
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

    /**
     * Chooses between three paths: the first tab's initial load uses an animated refresh that does
     * not collapse the app bar afterwards, other automatic reloads expand the app bar and refresh
     * with animation, and the rest load directly.
     */
    private fun autoRefresh(
        isAutoRefresh: Boolean = true,
        markTitle: String = "",
        isInitData: Boolean = false,
        markAction: String
    ) {
        // getWorkListData reads this title and then clears it.
        this.markTitle = markTitle
        if (isInitData && isFirstTab()) {
            isFirstAutoRefresh = true
            // The refresh listener picks up this action instead of its own default.
            _pendingRequestAction = markAction
            mViewBinding.refreshLayout.autoRefresh()
        } else if (isAutoRefresh) {
            setAppBarLayoutExpanded(true)
            _pendingRequestAction = markAction
            mViewBinding.refreshLayout.autoRefresh()
        } else {
            getWorkListData(isInitData = isInitData, markAction = markAction)
        }
    }

    private fun getWorkListData(
        isRefresh: Boolean = true,
        isAutoRefresh: Boolean = false,
        isInitData: Boolean = false,
        markAction: String
    ) {
        var mWorkDataList: List<WorkListEntity> = mutableListOf()
        // A refresh resets the adapter's sort and work type, hides the new-post tip and resets the
        // bottom icon; a load more passes the current list, which only the synthesis loader
        // receives.
        if (isRefresh) {
            mWorkListAdapter?.setSortType(mSelectedSortCode)
            mWorkListAdapter?.setWorkTypeId(mSelectedWorkTypeCode)
            mViewBinding.viewNewRecruit.isVisible = false
            changeBottomIcon(false)
        } else {
            mWorkDataList = mWorkListAdapter?.data ?: mWorkDataList
        }
        // The sort code picks the loader; any code that is neither nearby nor newest goes to
        // synthesis.
        if (SortFilterRepo.isNearbyFilter(mSelectedSortCode)) {
            mViewModel.getWorkListDataForNearby(
                workTypeId = mSelectedWorkTypeCode,
                labelCode = mSelectedLabelCode.excludeSalaryFilter(),
                salaryFilterId = mSalaryFilterId,
                selectedNearbyCity = mSelectedNearbyCity,
                isRefresh = isRefresh,
                isInitData = isInitData,
                sort = mSelectedSortCode,
                markTitle = markTitle,
                markAction = markAction,
                recommend = this.get_recommend(),
            )
        } else if (SortFilterRepo.isNewestFilter(mSelectedSortCode)) {
            mViewModel.getWorkListDataForNewest(
                cityCode = getMSelectedCityCode(),
                workTypeId = mSelectedWorkTypeCode,
                labelCode = mSelectedLabelCode.excludeSalaryFilter(),
                salaryFilterId = mSalaryFilterId,
                isRefresh = isRefresh,
                isInitData = isInitData,
                sort = mSelectedSortCode,
                markTitle = markTitle,
                longitude = mViewBinding.viewFilterWork.getSelectCityLongitude(),
                latitude = mViewBinding.viewFilterWork.getSelectCityLatitude(),
                markAction = markAction,
                recommend = this.get_recommend(),
            )
        } else {
            // 查询是否【完成名片】
            if (isRefresh) mViewModel.checkCareerStrengthCompleteGuide(mSelectedWorkTypeCode,false)

            mViewModel.getWorkListDataForSynthesis(
                cityCode = getMSelectedCityCode(),
                workTypeId = mSelectedWorkTypeCode,
                sort = mSelectedSortCode,
                labelCode = mSelectedLabelCode.excludeSalaryFilter(),
                salaryFilterId = mSalaryFilterId,
                isRefresh = isRefresh,
                isAutoRefresh = isAutoRefresh,
                listData = mWorkDataList,
                isInitData = isInitData,
                markTitle = markTitle,
                longitude = mViewBinding.viewFilterWork.getSelectCityLongitude(),
                latitude = mViewBinding.viewFilterWork.getSelectCityLatitude(),
                markAction = markAction,
                recommend = this.get_recommend(),
            )
        }
        // Cleared so later pages and automatic reloads send no title.
        this.markTitle = ""
    }

    private fun judgeSurpassOneScreen() {
        val manager = mViewBinding.rvWork.layoutManager as? LinearLayoutManager
        // For example, a first visible index of 3 counts as past one screen and 2 does not; no
        // layout manager counts as 0.
        surpassOneScreen = (manager?.findFirstVisibleItemPosition() ?: 0) >= 3
        changeBottomIcon(surpassOneScreen)
    }

    private fun changeBottomIcon(isSurpassOneScreen: Boolean) {
        activity?.let { activity ->
            if (activity is IWorkSlideDistanceChange) {
                // The field and the activity are updated only when the activity implements
                // IWorkSlideDistanceChange.
                surpassOneScreen = isSurpassOneScreen
                activity.onDistanceChange(isSurpassOneScreen)
            }
        }
    }

    private fun showWorkTypeDeleteDialog(userWorkTypeId: Long, workTyps: List<WorkTypeDto>) {
        val activeWorkTypes = workTyps.filterNot { it.id == userWorkTypeId }
        val isEmptyWorkTypes = activeWorkTypes.isEmpty()
        val deleteBtnText = if (!isEmptyWorkTypes) "确认删除" else "删除并重选"
        IconableActionBottomSheet.Builder(requireContext())
            .setIcon(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.scaffold_ic_dialog_notice
                )
            )
            .setBackground(
                ContextCompat.getDrawable(
                    requireContext(),
                    R.drawable.scaffold_bg_iconable_action_bottom_sheet_notice
                )
            )
            .setTitle("删除简历中该期望全职工作")
            .setContent("将不再为您推荐相关岗位，如有需要可手动修改简历中的期望全职。")
            .setNegativeButtonText(deleteBtnText)
            .setPositiveButtonText("不删除")
            .setOnCloseClickListener { dialog, _ ->
                MeerkatElder.onEvent("click_button") { }
                dialog.dismiss()
            }
            .setOnNegativeClickListener { dialog, _ ->
                if (activeWorkTypes.isNotEmpty()) {
                    (parentFragment as? IFindWorkHomeExternal)?.resetWorkTypes(activeWorkTypes)
                    dialog.dismiss()
                } else {
                    val activity = requireActivity()
                    WorkTypeSelectorUtils.showWorkTypePage(
                        activity,
                        emptyList(),
                        "想找什么全职工作",
                        false,
                        10,
                    ) { workTypes ->
                        dialog.dismiss()
                        if (workTypes.isNotEmpty()) {
                            val workTypeDtos = workTypes.mapIndexed { index, workType ->
                                WorkTypeDto(
                                    id = 0,
                                    code = workType.code,
                                    firstLevelId = workType.firstClassId,
                                    secondLevelId = workType.secondClassId,
                                    workTypeName = workType.workTypeName,
                                    firstLevelName = workType.firstClassName,
                                    secondLevelName = workType.secondClassName,
                                    sortNum = index
                                )
                            }
                            (parentFragment as? IFindWorkHomeExternal)?.resetWorkTypes(
                                workTypeDtos
                            )
                        }
                    }
                }
                MeerkatElder.onEvent("click_button") { }
            }
            .setOnPositiveClickListener { dialog, _ ->
                dialog.dismiss()
                MeerkatElder.onEvent("click_button") { }
            }
            .build().show()
        MeerkatElder.onEvent("show_modal") { }
    }

    override fun onCareerStrengthClose() {
        // Closing or completing the sheet both re-check the guide with true.
        mViewModel.checkCareerStrengthCompleteGuide(mSelectedWorkTypeCode, true)
    }

    override fun onCareerStrengthComplete() {
        mViewModel.checkCareerStrengthCompleteGuide(mSelectedWorkTypeCode, true)
    }

    /**
     * 移除薪资筛选项
     */
    private fun String?.excludeSalaryFilter(): String? {
        // The salary id is compared as a string, so when it is null only a label literally named
        // "null" is removed. A null label code stays null, "5,12" with salary id 5 gives "12", and
        // "5" alone gives an empty string.
        val filterSalaries = listOf(mSalaryFilterId.toString())
        return this?.split(",")?.filter { !filterSalaries.contains(it) }?.joinToString(",")
    }

    /**
     * 对能力完善引导项进行替换、插入或移除
     *
     * 对应下标上已存在相同的能力完善引导则保留，内容不同则替换，下标不同则移除后重新插入；
     * 数据为空时，移除列表中已有的能力完善引导
     */
    private fun combinationCareerStrengthComplete(pair: Pair<Int, List<CareerStrengthCompleteDto.CareerStrength>?>?) {
        // The guide is the entry whose layout_type is 1001, which the code reads as a
        // CompleteCareerStrengthGuideBean. A null pair, an empty strength list or an empty list
        // removes any existing guide.
        val workAdapter = mWorkListAdapter ?: return
        if (pair == null || pair.second.isNullOrEmpty() || workAdapter.data.isNullOrEmpty()) {
            // 删除能力完善引导
            val index = workAdapter.data.indexOfFirst { it.layout_type == 1001 }
            if (index >= 0 && index < workAdapter.data.size) {
                mWorkListAdapter?.removeAt(index)
            }
            return
        }
        // 筛选后的数据有数据，搜索对应能力完善引导下标
        val index = workAdapter.data.indexOfFirst { it.layout_type == 1001 }
        // When the guide already sits at the requested index, it is kept if its strength list
        // equals the new one and replaced otherwise.
        if (pair.first == index && index >= 0 && index < workAdapter.data.size) {
            // anchor == First，内容不同时移除后进行替换
            val bean = workAdapter.data[index] as? CompleteCareerStrengthGuideBean
            if (bean?.careerStrengthCompletes != pair.second) {
                workAdapter.removeAt(index)
                val max = kotlin.math.max(0, index)
                val add = CompleteCareerStrengthGuideBean().apply {
                    careerStrengthCompletes.clear()
                    careerStrengthCompletes.addAll(pair.second.orEmpty())
                }
                // If the old guide was last, removing it leaves the index at the end, so the new
                // one is appended only when no more pages are expected.
                if (max >= 0 && max < workAdapter.data.size) {
                    workAdapter.addData(max, add)
                } else {
                    if (!hasMoreData) workAdapter.addData(add)
                }
            }
        } else {
            // anchor != First，移除Anchor 插入First
            if (index >= 0 && index < (workAdapter.data.size)) workAdapter.removeAt(index)
            val max = kotlin.math.max(0, pair.first)
            val add = CompleteCareerStrengthGuideBean().apply {
                careerStrengthCompletes.clear()
                careerStrengthCompletes.addAll(pair.second.orEmpty())
            }
            if (max >= 0 && max < workAdapter.data.size) {
                workAdapter.addData(max, add)
            } else {
                if (!hasMoreData) workAdapter.addData(add)
            }
        }
    }

    private fun createEmptyForFilter(context: Context): View {
        val viewBinding = WorkLayoutWorkEmptyForFilterBinding.inflate(LayoutInflater.from(context))
        // The middle phrase gets a 17sp size and the primary colour, and the button opens the
        // filter panel.
        viewBinding.btChangeFilter.text = buildSpannedString {
            append("您可以")
            append(
                "更换筛选条件".style(
                    17.sp,
                    ContextCompat.getColor(context, R.color.scaffold_primary)
                )
            )
            append("试试～")
        }
        viewBinding.btChangeFilter.setOnClickListener {
            mViewBinding.viewFilterWork.callFilterClick()
        }
        return viewBinding.root
    }

    /**
     * 当没有更多数据、筛选不为空且岗位数为1到10个时，显示条目分割线方便区分展示
     */
    private fun updateWorkListItemDecorationForFilter(hasMoreData: Boolean) {
        // Removed first so the single instance is never added twice. It is re-added only when no
        // more data is expected, filters are set and 1 to 10 plain items (layout_type 0) are
        // listed, so 6 items add it and 11 do not.
        mViewBinding.rvWork.removeItemDecoration(_itemDecorationForFilter)
        val itemCount =
            mWorkListAdapter?.data?.count { it.layout_type == 0 } ?: 0
        if (!hasMoreData && itemCount in 1..10 && mViewBinding.viewFilterWork.filters()
                .isNotEmpty()
        ) {
            mViewBinding.rvWork.addItemDecoration(_itemDecorationForFilter)
        }
    }

    private fun doAdInsert(source: List<WorkListEntity>?): List<WorkListEntity>? {
        return source
    }

    private fun notifyAdItemChanged() {}

    override fun onStartBrowseRecruitTimer() {}

}
