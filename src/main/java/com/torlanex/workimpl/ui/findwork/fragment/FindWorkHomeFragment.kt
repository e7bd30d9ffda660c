/*
 * Runs the find-work home screen: a TabLayout is bound by TabLayoutMediator to a ViewPager2 with
 * one FindWorkChildFragment page per chosen work type, and a recommend tab with id -1 is put first
 * whenever more than one type is shown. Work-type lists arrive from view-model LiveData, or from
 * selector and suggestion callbacks, into mLastSelectWorkTypeList. From there they go back to the
 * view model through setSelectWorkTypeList and into either a full rebind in bindViewPager2Data or
 * incremental adapter edits. City, sort, hidden-state and tip-removal changes are passed to every
 * attached page through IFindWorkChildExternal. A dialog queue, a tips banner and a websocket
 * receiver are attached when the view is created; queued dialogs are first checked only when
 * dialogCheckCount reaches exactly 2.
 */
package com.torlanex.workimpl.ui.findwork.fragment

import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.bytedance.applog.tracker.Tracker
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.dto.resp.ResumeCompetitiveWorkTypeSuggestionDto
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.ui.findwork.adapter.WorkListFindWorkAdapter
import com.torlanex.workimpl.ui.findwork.dialog.DialogAddressNotUpdate
import com.torlanex.workimpl.ui.findwork.dialog.DialogOpenRecommendTips
import com.torlanex.workimpl.ui.findwork.dialog.DialogOpenWorkStatus
import com.torlanex.workimpl.ui.findwork.view.AccountRecordUserGuideView
import com.torlanex.workimpl.ui.findwork.view.CountDownTimerStatus
import com.torlanex.workimpl.ui.findwork.viewmodel.FindWorkHomeViewModel
import com.torlanex.workimpl.ui.myrecruit.streamer.OpenVipTipsForMyRecruitView
import com.torlanex.workimpl.ui.popup.ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet
import com.torlanex.workimpl.ui.searchwork.SearchWorkActivity
import com.torlanex.workimpl.util.WorkStoreTools
import com.torlanex.workimpl.util.worklist.FindWorkDialogQueueUtil
import com.torlanex.workimpl.util.worklist.WorkFilterInfoUtil
import com.torlanex.workimpl.util.worklist.WorkTipsBannerUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.basic.tools.dialog.DialogJudgeUtils
import com.jz.common.bean.socketmsg.SocketReceiveMessage
import com.jz.common.bean.socketmsg.SocketSendMessageData
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.compat.util.HotStartUpHelperServiceUtil
import com.jz.common.dialog.advertise.DialogCommonForAdvertise
import com.jz.common.interfaci.WebSocketControlUtil
import com.jz.common.interfaci.i.OnMsgReceiveOrigin
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.utils.GrayViewUtil
import com.jz.common.utils.LoginARouterNavigationUtils
import com.jz.common.utils.RecommendSwitchHelper
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.size
import com.jz.scaffold.sp
import com.jz.scaffold.stroke
import com.jz.scaffold.tablayout.doOnTabSelected
import com.jz.scaffold.tablayout.doOnTabUnselected
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentFindWorkHomeBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.LazyThreadSafetyMode

class FindWorkHomeFragment : BasicFragment<FindWorkHomeViewModel>(), IFindWorkHomeExternal {

    /**
     * TAB_ITEM_MAX caps the pager at 6 pages: in the single-add path, a new type replaces the last
     * page instead of being appended once that count is reached.
     */
    companion object {
        // 选中的tab数量
        const val TAB_ITEM_MAX = 6

        // workType数量
        const val WORK_TYPE_MAX = 5

        /**
         * Because it lives in the companion object, this counter is shared by every instance of
         * the fragment and outlives view recreation; in this class it is only ever reset to 0 on
         * login success.
         */
        var porcelainAreaExposedCount = 0
    }

    /**
     * Set in onCreateView; onHiddenChanged, setStatusBar, refreshRecommendTabName, the logout
     * handler and startIntegralTask check isInitialized because they can run before the view
     * exists.
     */
    lateinit var mViewBinding: WorkFragmentFindWorkHomeBinding
    /**
     * Last scroll state reported by the pager; onPageSelected compares it with
     * SCROLL_STATE_SETTLING to tell a tab tap from a swipe.
     */
    private var viewPageState: Int? = null
    /**
     * Created on first use and only touched on the main thread, so no lazy locking is used; its
     * dataList is the list of live child pages that getChildFragments and refreshWorkList read.
     */
    private val viewPager2Adapter by lazy(LazyThreadSafetyMode.NONE) { FindWorkHomeTabFragmentAdapter(this) }

    //选中的工种列表
    private val mLastSelectWorkTypeList: MutableList<WorkTypeDto> = mutableListOf()

    //是否首次页面打开
    private var isFirstResume = true

    // 用于判断是否切换了选中的标签
    private var _lastSelectedId: Long? = null

    // 弹窗检查次数 到两个确定后去检查弹窗
    private var dialogCheckCount: Int = 0

    // viewpage2Scroll状态
    private var isScrollStateDrag = false

    // 是否已将tabLayout滚动到选中的tab
    private var isScrollTabLayoutToSelectedTab = false

    // 记工页获取当前工种列表信息的观察者
    private var recordWorkInfoObserver: Observer<WorkListEntity?>? = null

    /**
     * The view model is scoped to this fragment through ViewModelProvider(this), so it lives as
     * long as the fragment rather than the activity.
     */
    override fun createViewModel(): FindWorkHomeViewModel {
        return ViewModelProvider(this).get(FindWorkHomeViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflates with the fragment's own layoutInflater and no parent, so the container argument
        // is not used and the root is not attached here.
        mViewBinding = WorkFragmentFindWorkHomeBinding.inflate(layoutInflater)
        GrayViewUtil.setGray(mViewBinding.root)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // initView runs before initData so that the adapter, the mediator and the tab listeners
        // already exist when the work-type data comes back and rebinds the pager.
        initView()
        initData()
        initStreamerUtil()
        // The page-visit event is delayed by 2 s; visitPage itself rechecks that the window is
        // visible and the fragment is not hidden at that moment.
        mViewBinding.tabLayout.postDelayed({ visitPage() }, 2000L)
        registerWebSocketReceiver()
        // Sent once per view creation; the (5,1) and (5,0) pairs sent elsewhere report shown and
        // hidden states.
        socketSendMessage(3, 1)
        initDialogUtil()
        DialogAddressNotUpdate.saveFirstBootAppTime()
    }

    /**
     * Every resume resets the search hint, resumes the countdown and refreshes the resume-card
     * completeness. The recommend tab label is reread so a changed recommend switch shows up.
     */
    override fun onResume() {
        super.onResume()
        mViewBinding.tvSearchText.text = "搜索"
        mViewBinding.countDownView.continueCountDownTimer()
        mViewBinding.viewUserResumeCard.refreshResumePerfectness()
        refreshRecommendTabName()
        // isVisible is true only when the fragment is added, not hidden and its view is attached
        // and visible, so a resume behind another tab sends no "shown" status and shows no guide.
        if (isVisible) {
            socketSendMessage(5, 1)
            judgeShowGuideView()
            mViewBinding.viewUserResumeCard.updateAnimation()
        }

        // The first resume skips the red-dot request because onViewCreated has just called
        // initData, which already asks for getMyWorkerCardInfo.
        if (!isFirstResume) {
            mViewModel.getMyWorkerCardInfoForResumeRedDot()
        }
        isFirstResume = false
    }

    override fun onStop() {
        super.onStop()
        mViewBinding.countDownView.stopCountDownTimer()
        // appIsQuitBackground() != true means a null result is treated like false, so the hidden
        // status (5,0) is sent unless the helper positively reports the app went to background.
        if (HotStartUpHelperServiceUtil.appIsQuitBackground() != true) {
            socketSendMessage(5, 0)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Unregisters the receiver that onViewCreated registered, so the socket callback only
        // exists for the lifetime of the view.
        unRegisterWebSocketReceiver()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // onHiddenChanged can be delivered before onCreateView has run, so nothing is done until
        // the binding exists.
        if (!this::mViewBinding.isInitialized) return
        dispatchHiddenStatus(hidden)
        if (hidden) {
            mViewBinding.countDownView.stopCountDownTimer()
            socketSendMessage(5, 0)
        } else {
            // On being shown again the status bar is re-applied, the visit is logged, (5,1) is
            // sent and the one-time tab scroll is attempted. Card info, guide and tab name are
            // also refreshed.
            setStatusBar()
            visitPage()
            socketSendMessage(5, 1)
            scrollTabLayoutToSelectedTab()
            mViewModel.saveKingKongShowCount()
            mViewModel.getMyWorkerCardInfoForResumeRedDot()
            judgeShowGuideView()
            mViewBinding.viewUserResumeCard.updateAnimation()
            refreshRecommendTabName()
        }
        // Both the dialog queue and the banner utility are told about every hidden change; only
        // hiding also notifies the banner view itself.
        FindWorkDialogQueueUtil.getInstance().onHiddenChanged(hidden)
        WorkTipsBannerUtil.getInstance().onParentFragmentChanged(hidden)
        if (hidden) mViewBinding.viewWorkTipsBanner.onParentFragmentHidden()
    }

    /**
     * The guide needs a logged-in user, a guide not yet shown and the work-day guide switch on.
     * After 1 s, isResumed and !isHidden are checked again because the page may have been left
     * during the delay; the guide is anchored to the account-record icon.
     */
    private fun judgeShowGuideView() {
        if (UserManager.isLogin() && !AccountRecordUserGuideView.isShowed() && SetupConfigManager.getWorkDayGuide() == true) {
            mViewBinding.root.postDelayed({
                if (isResumed && !isHidden) {
                    val accountRecordUserGuideView = AccountRecordUserGuideView(requireActivity())
                    accountRecordUserGuideView.show(mViewBinding.ivAccountRecord)
                }
            }, 1000L)
        }
    }

    /**
     * socket发送消息
     */
    private fun socketSendMessage(status: Int, pageType: Int) {
        // Logged-out and visitor users never send socket status; the message body is built from
        // the status and pageType pair only.
        if (!UserManager.isLogin()) return
        WebSocketControlUtil.send(SocketSendMessageData.createSendData(status, pageType))
    }

    /**
     * Every page in the adapter must implement IFindWorkChildExternal for the nullable cast to
     * succeed; detached pages are already dropped by getChildFragments.
     */
    private fun dispatchHiddenStatus(hidden: Boolean) {
        getChildFragments().forEach {
            (it as IFindWorkChildExternal?)?.onParentFragmentHidden(hidden)
        }
    }

    /**
     * Passes this fragment and the type to the login helper; the callback it hands over reruns
     * initData to reload work types, card info and the king-kong config.
     */
    private fun accessLogin(type: Int): Boolean {
        return LoginARouterNavigationUtils.accessLogin(this, type) {
            initData()
        }
    }

    /**
     * Binds the status-bar placeholder view viewStatusBar with dark text and colours the
     * navigation bar from the theme attribute; it is re-applied each time the fragment is shown
     * again.
     */
    private fun setStatusBar() {
        if (!this::mViewBinding.isInitialized) return
        ImmersionBar.with(this)
            .navigationBarColorInt(ThemeUtils.getThemeColor(requireActivity(), R.attr.scaffold_theme_light_1_color))
            .navigationBarDarkIcon(true)
            .run {
                statusBarView(mViewBinding.viewStatusBar).statusBarDarkFont(true).init()
            }
    }


    /**
     * In visitor mode, the account-record, add-work-type and search buttons show the login dialog
     * instead of their normal action.
     */
    private fun initView() {
        setStatusBar()
        initTabLayout()

        mViewBinding.viewUserResumeCard.setMarkEventParams("/find/work", 39)

        mViewBinding.ivAccountRecord.setOnClickListener {
            Tracker.onClick(it)
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
            } else {
                CommonARouterNavigationUtils.openAppMainPageToRecordAccount()
                AppMarKEventUtil.initialize().clickButton(
                    "/find/work",
                    "记工记账",
                    54, "main"
                )
            }
        }

        mViewBinding.llAddWorkType.setOnClickListener {
            Tracker.onClick(it)
            // 游客模式下点击弹出登录框
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener // 游客模式下同样响应登录框，不执行其它逻辑
            }
            openWorkTypeSelectorPage()
            // The countdown is paused while the work-type selector is open; onResume continues it
            // when the user returns.
            mViewBinding.countDownView.pauseCountDownTimer()
            // marKEvent
            AppMarKEventUtil.initialize().clickButton("/find/work", "添加工种", 33, "main")
        }

        mViewBinding.llSearchWork.setOnClickListener {
            Tracker.onClick(it)
            // 游客模式下点击弹出登录框
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener // 游客模式下同样响应登录框，不执行其它逻辑
            }
            // marKEvent
            AppMarKEventUtil.initialize().clickButton(
                "/find/work",
                0,
                "",
                "menu",
                3
            )
            // Search receives the view model's city list and the view model's copy of the selected
            // work types, which setSelectWorkTypeList keeps in step with mLastSelectWorkTypeList.
            SearchWorkActivity.start(
                cities = mViewModel.cityDataList,
                workTypes = mViewModel.mLastSelectWorkTypeList,
                fromPage = 1
            )
        }

    }


    private fun initTabLayout() {
        // With at most 6 pages, a limit of 5 keeps every page alive from any position: from index
        // 0 the window reaches index 5, and from index 5 it reaches index 0.
        mViewBinding.viewPager.offscreenPageLimit = 5
        mViewBinding.viewPager.adapter = viewPager2Adapter
        // Tab titles come from getTabWorkTypeList by position, and a position past that list
        // leaves the tab untitled. A lone tab shows the raw name, while several tabs use the view
        // model's getWorkTypeName.
        TabLayoutMediator(mViewBinding.tabLayout, mViewBinding.viewPager) { tab, position ->
            getTabWorkTypeList().takeIf { it.size > position }?.get(position)?.let { workTypeDto ->
                tab.text = if (getTabWorkTypeList().size == 1) workTypeDto.name.orEmpty() else mViewModel.getWorkTypeName(workTypeDto)
            }
        }.attach()

        // 选中tab标题放大加粗
        mViewBinding.tabLayout.doOnTabSelected { tab ->
            if (tab.customView != null) return@doOnTabSelected
            // Tabs that already carry a custom view are skipped. The first selection only records
            // the id; later, a change of id shows a "switched to" toast. bindViewPager2Data
            // presets _lastSelectedId to the id it is about to select, so its own selections
            // produce no toast.
            getTabWorkTypeList().getOrNull(tab.position)?.let {
                if (_lastSelectedId == null) {
                    _lastSelectedId = it.id
                } else if (_lastSelectedId != it.id) {
                    _lastSelectedId = it.id
                    // The recommend tab is recognised by id -1 and gets a fixed toast label
                    // instead of its tab name.
                    val toastText: CharSequence = if (it.id != -1L) {
                        SpannedString(SpannableStringBuilder().apply {
                            append("您切换至：".size(14.sp))
                            append(it.name.orEmpty().size(16.sp).stroke(0.4f))
                        })
                    } else {
                        SpannedString(SpannableStringBuilder().apply {
                            append("您切换至：".size(14.sp))
                            append("推荐岗位".size(16.sp))
                        })
                    }

                    JgjCommonToast.instance().showShortToast(mViewBinding.root.context, toastText, null)
                }

            }
            // Only the selected tab gets the enlarged custom TextView; the unselect listener
            // clears it again, so exactly one tab is styled at a time.
            setOnTabSelected(tab)
        }
        // 清除未选中tab的自定义View
        mViewBinding.tabLayout.doOnTabUnselected {
            it.customView = null
        }

        // 推荐岗位提示跟随tabLayout滚动
        mViewBinding.tabLayout.viewTreeObserver.addOnScrollChangedListener {
            // The recommend tip is moved opposite to the strip's horizontal scroll so it stays
            // over its tab; for example, scrollX 120 gives translationX -120.
            val scrollX = mViewBinding.tabLayout.scrollX
            mViewBinding.ivRecommendTips.takeIf { it.isVisible }?.let {
                it.translationX = -scrollX.toFloat()
            }
        }
        // The first tab is styled directly because no selection event fires for the tab that is
        // selected at setup.
        setOnTabSelected(mViewBinding.tabLayout.getTabAt(0))
        mViewBinding.viewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                // A drag sets isScrollStateDrag, so the next page selection is reported as
                // switchTab. Any selection that arrives while the last state is SETTLING without a
                // preceding drag is reported as clickTab.
                if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
                    isScrollStateDrag = true
                }
                viewPageState = state
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                val list = getTabWorkTypeList()
                if (position >= 0 && position < list.size) {
                    // A missing id is reported as 0.
                    val tabId = list[position].id ?: 0L
                    if (isScrollStateDrag) {
                        // marKEvent
                        isScrollStateDrag = false
                        AppMarKEventUtil.initialize().switchTab(
                            "/find/work",
                            tabId
                        )
                    } else if (viewPageState?.run { ViewPager2.SCROLL_STATE_SETTLING == this } == true) {
                        // marKEvent
                        AppMarKEventUtil.initialize().clickTab(
                            "/find/work",
                            tabId,
                        )
                    }

                    // Landing on the recommend tab hides its tip and stores that the tab was
                    // clicked, so the tip is not shown again.
                    if (tabId == -1L && mViewBinding.ivRecommendTips.isVisible) {
                        changeRecommendTabTipsVisibility(false, true)
                    }

                }

            }
        })
    }

    /**
     * 初始化工作提示轮播图
     */
    private fun initStreamerUtil() {
        // Only for logged-in users: the banner utility and the banner view follow this fragment's
        // lifecycle. The utility is keyed by this instance's hashCode, and its callbacks show,
        // close or hide the banner view.
        if (!UserManager.isLogin()) return
        lifecycle.addObserver(WorkTipsBannerUtil.getInstance())
        lifecycle.addObserver(mViewBinding.viewWorkTipsBanner)
        WorkTipsBannerUtil.getInstance().init(this.hashCode())
        WorkTipsBannerUtil.getInstance().addStreamerListener(showBanner = {
            mViewBinding.viewWorkTipsBanner.showBanner(it)
        }, closeBanner = {
            mViewBinding.viewWorkTipsBanner.closeBanner()
        }, queueEmpty = {
            mViewBinding.viewWorkTipsBanner.isVisible = false
        })
        mViewBinding.viewWorkTipsBanner.setOnClickCloseListener {
            WorkTipsBannerUtil.getInstance().onStreamerClose(WorkTipsBannerUtil.SWITCH_TYPE_CLICK_CLOSE)
        }
        mViewBinding.viewWorkTipsBanner.setOnClickBannerListener {
            WorkTipsBannerUtil.getInstance().onStreamerClick()
        }

    }

    /**
     * tabLayout 选中item后标题放大加粗
     */
    private fun setOnTabSelected(tab: TabLayout.Tab?) {
        // A new TextView is built on each call, and its text is copied from the tab at that
        // moment. Later title changes must therefore also update the custom view, as
        // refreshRecommendTabName does.
        val tabTextView = TextView(context)
        tabTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20.0f)
        tabTextView.setTextColor(ThemeUtils.getThemeColor(requireContext(), R.attr.scaffold_theme_dark_2_color))
        tabTextView.text = tab?.text
        tabTextView.maxLines = 1
        tabTextView.setTextBoldDefault()
        tab?.customView = tabTextView
    }

    /**
     * Also used as the re-entry point after login, both from the login-success bus and from
     * accessLogin's callback.
     */
    internal fun initData() {
        mViewModel.refreshWorkType()
        mViewModel.getMyWorkerCardInfo()
        WorkListFindWorkAdapter.checkIsShowGuideCardView()
        mViewModel.getJobKingKongConfig()
    }

    private fun createFindWorkChildFragment(index: Int, workTypeDto: WorkTypeDto): Fragment {
        return FindWorkChildFragment.newInstance(index, workTypeDto)
    }

    /**
     * ViewPage2数据设置
     */
    private fun bindViewPager2Data(workTypes: List<WorkTypeDto>?, isInit: Boolean = false, isSetCurrentItem: Boolean = true) {
        // The add-work-type hint shows only for fewer than 3 types; a null list leaves its
        // visibility unchanged.
        workTypes?.run {
            mViewBinding.tvAddWorkType.isVisible = size < 3
        }
        val list = mutableListOf<WorkTypeDto>().apply {
            workTypes?.let {
                addAll(it)
            }
        }
        // 数据多余1个展示推荐标签
        if (list.size > 1) {
            // Example: types [A,B] become pages [Rec,A,B]. With isInit, page 0 (Rec) is selected;
            // otherwise page 1 (A). A single [A] gets no recommend tab and page 0; an empty list
            // clears the pager and selects nothing.
            list.add(0, getRecommendWorkTab())
            // During initial binding the tip stays hidden and the recommend tab is stored as
            // clicked, which makes every later call return early. Later rebinds show the tip only
            // if that flag was never stored.
            changeRecommendTabTipsVisibility(!isInit, isInit)
        }
        // 如果数据只有1个 隐藏推荐岗位可能存在的红点
        if (list.size == 1 && mViewBinding.ivRecommendTips.isVisible) {
            changeRecommendTabTipsVisibility(false)
        }
        val dataList = mutableListOf<Fragment>()
        list.forEachIndexed { index, workTypeDto ->
            dataList.add(createFindWorkChildFragment(index, workTypeDto))
        }
        // The previous index is looked up in the new list, falling back to the last id; when
        // isSetCurrentItem is true this value is overwritten again just before the selection.
        val oldTabItem = list.getOrNull(mViewBinding.viewPager.currentItem)
        _lastSelectedId = oldTabItem?.id ?: list.lastOrNull()?.id

        // Replaces every page at once, unlike the addData, replaceData and removeAt edits used by
        // the LiveData observers.
        viewPager2Adapter.setDataList(dataList)
        if (viewPager2Adapter.itemCount > 0 && isSetCurrentItem) {
            /**
             * 如果是初始默认是左边为推荐位 否则右边
             */
            if (isInit) {
                _lastSelectedId = list.getOrNull(0)?.id
                mViewBinding.viewPager.currentItem = 0
            } else {
                if (viewPager2Adapter.itemCount > 1) {
                    _lastSelectedId = list.getOrNull(1)?.id
                    mViewBinding.viewPager.currentItem = 1
                } else {
                    _lastSelectedId = list.getOrNull(0)?.id
                    mViewBinding.viewPager.currentItem = 0
                }
            }
        }
        SPCompatUtils.removeFilterLabel()
    }


    override fun subscribeData() {
        super.subscribeData()
        //登录成功通知
        CommonDataBusManager.observeNotifyLoginSuccessDataBus(this) {
            // After login the filter info is loaded first, and initData runs only in its callback.
            mViewModel.findPushState = true
            // 登录成功需要重新上报
            porcelainAreaExposedCount = 0
            WorkFilterInfoUtil.getFilterInfo(isFindWork = true, callBack = {
                initData()
            })
        }
        //退出登录通知
        CommonDataBusManager.observeNotifyLoginOutDataBus {
            // Resets the dialog gate so that, after another login, two new signals are needed
            // before the queue is checked.
            dialogCheckCount = 0
            SPCompatUtils.removeSwitchPersonRecommend()
            OpenVipTipsForMyRecruitView.clear()
            if (this::mViewBinding.isInitialized) {
                mViewBinding.viewWorkTipsBanner.closeBanner()
            }
            WorkTipsBannerUtil.getInstance().clearStreamerQueue()
            // On logout the banner is closed and its queue cleared, and the banner utility stops
            // following this fragment's lifecycle.
            lifecycle.removeObserver(WorkTipsBannerUtil.getInstance())
        }

        mViewModel.mWorkFilterLiveData.observe(this) { workFilterData ->
            if (workFilterData.workTypes.isNullOrEmpty()) {
                // 还没有选过工种
                mViewBinding.tabLayout.postDelayed({
                    // When no work type has been chosen, the hot-type request is delayed by 800
                    // ms.
                    mViewModel.getHotWorkTypeForWithoutWorkType(workFilterData)
                }, 800)
            } else {
                handleWorkTypeData(workFilterData.workTypes, true)
                // 登录状态下检查弹窗
                if (UserManager.isLogin()) {
                    // dialogCheckCount is raised here (logged in, types present), by the user-info
                    // bus and by non-empty suggestions while shown. Example: filter data then user
                    // info give 2 and the queue is checked; a third signal makes it 3 and no
                    // further check runs.
                    dialogCheckCount++
                    checkDialogShowCondition()
                }
            }
        }
        CommonDataBusManager.observeMainActivityGetUserInfo(this) {
            dialogCheckCount++
            checkDialogShowCondition()
        }
        mViewModel.mKingKongConfigLiveData.observe(this) {
            // The king-kong show count is saved only if the page is still shown 1 s after the
            // config arrives.
            mViewBinding.tabLayout.postDelayed({
                if (!isHidden) {
                    mViewModel.saveKingKongShowCount()
                }
            }, 1000L)
        }

        mViewModel.mAddTabItemLiveData.observe(this) {
            val tabItem = it.first
            val selectWorkType = it.second
            // The first value is an existing tab index; if it is valid, the pager simply moves
            // there and the list is left unchanged. -1 or an out-of-range index adds the second
            // value as a page.
            if (tabItem != -1 && viewPager2Adapter.itemCount > tabItem) {
                mViewBinding.viewPager.currentItem = tabItem
                return@observe
            }
            mLastSelectWorkTypeList.clear()
            mLastSelectWorkTypeList.addAll(mViewModel.mLastSelectWorkTypeList)
            var lastPosition: Int
            // Example: pages [Rec,A,B,C,D,E] are 6, so a new F replaces E at index 5 and index 5
            // is selected.
            if (viewPager2Adapter.itemCount >= TAB_ITEM_MAX) {
                lastPosition = viewPager2Adapter.itemCount - 1
                val childFragment = createFindWorkChildFragment(lastPosition, selectWorkType)
                viewPager2Adapter.replaceData(lastPosition, childFragment)
                mViewBinding.viewPager.currentItem = lastPosition
            } else {
                // Example: pages [A] plus B become [A,B]. The count is then 2, so the recommend
                // page is put first ([Rec,A,B]), positions are renumbered, and index 2 (B) is
                // selected.
                lastPosition = viewPager2Adapter.itemCount

                val childFragment = createFindWorkChildFragment(lastPosition, selectWorkType)
                viewPager2Adapter.addData(lastPosition, childFragment)
                // 当用户选了两个工种 那么把推荐主动加入进去
                if (viewPager2Adapter.itemCount == 2) {
                    viewPager2Adapter.addData(
                        0, createFindWorkChildFragment(0, getRecommendWorkTab())
                    )
                    viewPager2Adapter.resetFragmentPosition()
                    lastPosition = viewPager2Adapter.itemCount - 1
                    changeRecommendTabTipsVisibility(true)
                }
                mViewBinding.viewPager.currentItem = lastPosition
            }
            // After every add, the full-time and part-time lists are pushed to the view model's
            // card.
            updateCardWorkType()
        }

        mViewModel.mAddTabItemListLiveData.observe(this) {
            mLastSelectWorkTypeList.clear()
            mLastSelectWorkTypeList.addAll(mViewModel.mLastSelectWorkTypeList)
            // The new pages are appended after the existing ones. With exactly one existing page,
            // the recommend tab is put first, so [A] plus [B,C] becomes [Rec,A,B,C].
            val startPosition = viewPager2Adapter.itemCount
            val listFragment = mutableListOf<Fragment>()
            it.forEach { selectWorkType ->
                val childFragment = createFindWorkChildFragment(startPosition, selectWorkType)
                listFragment.add(childFragment)
            }
            viewPager2Adapter.addData(startPosition, listFragment)
            // 当用户选了两个工种 那么把推荐主动加入进去
            if (startPosition == 1 && viewPager2Adapter.itemCount >= 2) {
                viewPager2Adapter.addData(
                    0, createFindWorkChildFragment(0, getRecommendWorkTab())
                )
                viewPager2Adapter.resetFragmentPosition()
                changeRecommendTabTipsVisibility(true)
            }
            // itemCount is one past the last index; ViewPager2 clamps setCurrentItem to itemCount
            // - 1, so the last added page is selected.
            mViewBinding.viewPager.currentItem = viewPager2Adapter.itemCount
            updateCardWorkType()
        }


        mViewModel.mWorkTypeSelectorPageLiveData.observe(this, { dtoList ->
            openWorkTypeSelectorPage(dtoList)
        })

        mViewModel.mComplementWorkTypeSelectorPageLiveData.observe(this, { dtoList ->
            openComplementWorkTypeSelectorPage(dtoList)
        })

        //  发布工种成功监听
        WorkDataBusManager.observePublishWorkerCardDataBus(this) {
            // A published card refreshes the card info and the push messages; an H5 change reloads
            // the card only when it touches the full-time work type.
            mViewModel.getMyWorkerCardInfoForPublishCard()
            // 重新刷新推送消息
            mViewModel.refreshPublishWorkPushMsg()
        }
        WorkDataBusManager.observeH5ModifyCardWorkTypeDataBus(this) {
            if (it.isUpdateFullTimeWorkType) {
                mViewModel.getMyWorkerCardInfoForPublishCard(false)
            }
        }

        //更新积分任务状态
        mViewModel.mChangeIntegralTaskStatus.observe(this) {
            // Only the PAUSE status affects the countdown here; other statuses are ignored.
            if (CountDownTimerStatus.PAUSE == it) {
                mViewBinding.countDownView.pauseCountDownTimer()
            }
        }
        // With a single page, a hot work type is fetched instead of removing that page. Otherwise
        // the offline id is dropped from the stored list, the view model is updated, and the page
        // is removed by id. refreshWorkType runs in both cases.
        mViewModel.mWorkTypeOffline.observe(this) { workTypeId ->
            if (viewPager2Adapter.itemCount == 1) {
                // 获取热门工种
                mViewModel.getHotWorkType()
            } else {
                val newCareerOptions = mLastSelectWorkTypeList.filter {
                    workTypeId != it.id
                }
                mLastSelectWorkTypeList.clear()
                mLastSelectWorkTypeList.addAll(newCareerOptions)
                setSelectWorkTypeList()
                viewPager2Adapter.removeAt(workTypeId)
            }
            mViewModel.refreshWorkType()
        }

        // A hot work type arrives as one type and is bound as non-initial, giving a single page
        // with no recommend tab.
        mViewModel.mHotWorkTypeLiveData.observe(this) { workTypeDto ->
            handleWorkTypeData(mutableListOf(workTypeDto))
        }

        // 同步城市选中数据到子页面
        mViewModel.mSelectedCityDataLiveData.observe(this) {
            // The same pattern is used for the nearby-city, sort-filter and tip-removal observers
            // below: each attached page receives the update through IFindWorkChildExternal.
            getChildFragments().forEach { childFragment ->
                (childFragment as IFindWorkChildExternal?)?.onSelectedCityData(it)
            }
        }

        // 同步附近城市数据到子页面
        mViewModel.mNearbyCityDataLiveData.observe(this) {
            getChildFragments().forEach { childFragment ->
                (childFragment as IFindWorkChildExternal?)?.onSelectedNearbyCityData(it)
            }
        }

        // 同步sortFilter选中数据
        mViewModel.mSelectedSortFilterLiveData.observe(this) {
            getChildFragments().forEach { childFragment ->
                (childFragment as IFindWorkChildExternal?)?.onSelectedSortFilterData(it)
            }
        }
        
        // 移除子页面的推荐提示View
        mViewModel.mRemoveRecTipViewLiveData.observe(this) {
            getChildFragments().forEach { childFragment ->
                (childFragment as IFindWorkChildExternal?)?.removeRecTipView()
            }
        }

        mViewModel.mSlideForBrowseRecruitTipsTimer.observe(this) {
            getChildFragments().firstOrNull()
            // Starts the banner view's browse-recruit timer each time the view model emits.
            mViewBinding.viewWorkTipsBanner.startSlideForBrowseRecruitTipsTimer()
        }

        mViewModel.resumeCompetitiveWorkTypeSuggestionsLive.observe(this) {
            // Suggestions count toward the dialog gate only while the page is shown and the list
            // is non-empty.
            if (isHidden) return@observe
            if (it.isNullOrEmpty()) return@observe
            dialogCheckCount++
            checkDialogShowCondition()
        }
    }

    /**
     * 检查弹窗展示条件 - 两个条件都确定后再检查
     */
    private fun checkDialogShowCondition() {
        // The queue is asked only when the count is exactly 2, and the current suggestions value,
        // possibly null, is passed along.
        if (dialogCheckCount != 2) return
        FindWorkDialogQueueUtil.getInstance().checkDialogShowCondition(mViewModel.resumeCompetitiveWorkTypeSuggestionsLive.value)
    }

    private fun getChildFragments(): List<Fragment> {
        // Pages come from the adapter's own list, so pages the pager has not yet attached are
        // included, and detached ones are left out.
        return viewPager2Adapter.dataList.filter {
            !it.isDetached
        }
    }

    /**
     * 处理工种逻辑
     */
    private fun handleWorkTypeData(workTypes: List<WorkTypeDto>?, isInit: Boolean = false) {
        // With null, the stored list is kept and the view model still gets it, but
        // bindViewPager2Data receives null and builds an empty page list.
        if (workTypes != null) {
            mLastSelectWorkTypeList.clear()
            mLastSelectWorkTypeList.addAll(workTypes)
        }
        setSelectWorkTypeList()
        bindViewPager2Data(workTypes, isInit = isInit)
    }

    private fun setSelectWorkTypeList() {
        mViewModel.setSelectWorkTypeList(mLastSelectWorkTypeList)
    }

    private fun getRecommendWorkTab(): WorkTypeDto {
        // 推荐标签 id 为 -1
        return if (RecommendSwitchHelper.shouldHideRecommendUi()) {
            WorkTypeDto(id = -1L, name = "热门")
        } else {
            WorkTypeDto(id = -1L, name = "推荐")
        }
    }

    private fun refreshRecommendTabName() {
        if (!this::mViewBinding.isInitialized) return
        // Nothing happens without a first tab. The title is updated only if it differs, and the
        // custom view is updated as well because it keeps a copy of the text.
        val targetTab = mViewBinding.tabLayout.getTabAt(0) ?: return
        val workTypeList = getTabWorkTypeList()
        workTypeList.takeIf { it.isNotEmpty() }?.let { workTypes ->
            // 判断当前是否为推荐岗
            val isRecommend = workTypes[0].id == -1L
            // 如果是推荐岗
            if (isRecommend) {
                workTypes[0].name?.let { name ->
                    if (targetTab.text?.toString() != name) targetTab.text = name
                    (targetTab.customView as? TextView)?.text = name
                }
            }
        }
    }

    private fun getTabWorkTypeList(): List<WorkTypeDto> {
        // The stored list never contains the recommend tab, so equal sizes mean a single page
        // without it. Example: [A] with 1 page gives [A], while [A,B] with 3 pages gives
        // [Rec,A,B].
        return if (mLastSelectWorkTypeList.size == viewPager2Adapter.itemCount) {
            mLastSelectWorkTypeList
        } else {
            mutableListOf<WorkTypeDto>().apply {
                addAll(mLastSelectWorkTypeList)
                add(0, getRecommendWorkTab())
            }
        }
    }

    /**
     * Once the recommend tab is stored as clicked, this returns immediately forever. Showing the
     * tip sets the tab strip's top margin to 0; hiding it sets 10 dp.
     */
    private fun changeRecommendTabTipsVisibility(visible: Boolean, isClickRecommendTab: Boolean = false) {
        if (mViewModel.isClickRecommendTab()) return
        val topMargin = if (visible) 0 else 10
        if (isClickRecommendTab) mViewModel.saveClickRecommendTab()
        mViewBinding.ivRecommendTips.isVisible = visible
        (mViewBinding.tabLayoutParent.layoutParams as? ConstraintLayout.LayoutParams)?.apply {
            this.topMargin = DisplayUtils.dp2px(context, topMargin)
            mViewBinding.tabLayoutParent.layoutParams = this
        }
    }

    private fun visitPage() {
        try {
            // Logged only when the activity window is visible and the fragment is not hidden; any
            // exception is printed and swallowed.
            if (activity?.window?.decorView?.visibility == View.VISIBLE && !isHidden) {
                // marKEvent
                AppMarKEventUtil.initialize().visitPageRealtime("/find/work")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 打开工种选择页面
     */
    private fun openWorkTypeSelectorPage(workTypeDtoList: List<WorkTypeDto>? = null) {
        // A random entry of the given list, if any, becomes the selector's preselected work type;
        // otherwise none is preselected.
        val workTypeId = if (workTypeDtoList.isNullOrEmpty()) null else workTypeDtoList.shuffled().firstOrNull()?.id
        // 从已选工种中移除默认热门工种
        val selectedIds = mLastSelectWorkTypeList.toMutableList()
            .apply {
                // Works on a copy: only the first default-hot entry is removed and entries without
                // an id are dropped. The selection is returned through updateWorkTypeTab.
                find { it.isDefaultHotLevel2 }
                    ?.let(::remove)
            }
            .mapNotNull { it.id }
        WorkTypeSelectorUtils.showWorkTypePage(this, selectedIds, workTypeId = workTypeId, initialMaxCount = 1) { dtoList ->
            updateWorkTypeTab(dtoList)
        }
    }

    /**
     * 打开工种选择页面
     */
    private fun openComplementWorkTypeSelectorPage(workTypeDtoList: List<WorkTypeDto>) {
        // The complement selector starts from the given list's ids instead of the current
        // selection.
        val selectedIds = workTypeDtoList.mapNotNull { it.id }
        WorkTypeSelectorUtils.showWorkTypePage(this, selectedIds, initialMaxCount = 1) { dtoList ->
            updateWorkTypeTab(dtoList)
        }
    }

    /**
     * 重新设置tab
     */
    private fun updateWorkTypeTab(workTypeList: List<WorkTypeDto>, isSetCurrentItem: Boolean = true) {
        // The stored list is replaced and saved to the filter store, the view model is updated,
        // and the pager is rebuilt non-initially, so index 1 is chosen when a recommend tab
        // exists. The card is then updated.
        mLastSelectWorkTypeList.clear()
        mLastSelectWorkTypeList.addAll(workTypeList)
        // 保存过滤器-工种
        saveFilterWorkType()
        setSelectWorkTypeList()
        bindViewPager2Data(mLastSelectWorkTypeList, isInit = false, isSetCurrentItem)
        updateCardWorkType()
    }

    private fun updateCardWorkType() {
        var partTimeList: List<WorkTypeDto> = emptyList()
        (activity as? FragmentActivity)?.run {
            supportFragmentManager.fragments.forEach { fragment ->
                if (fragment is IPartTimeJobHomeExternal) {
                    partTimeList = fragment.getTabWorkType()
                    return@forEach
                }
            }
        }
        mViewModel.updateCardWorkType(fullTimeWorkTypeList = mLastSelectWorkTypeList, partTimeWorkTypeList = partTimeList)
    }

    /**
     * 保存过滤器-工种
     */
    private fun saveFilterWorkType() {
        // Stores the current work-type list as the find-work filter and then saves the filter info
        // immediately.
        SPCompatUtils.saveFindWorkFilterWorkType(mLastSelectWorkTypeList)
        WorkFilterInfoUtil.saveFindWorkFilterInfoInstant()
    }

    private fun initDialogUtil() {
        // The listener returns true when it handled the queued item and false when the page is
        // hidden, not resumed, has no user card, or an exception was thrown.
        lifecycle.addObserver(FindWorkDialogQueueUtil.getInstance())
        FindWorkDialogQueueUtil.getInstance().addOnShowDialogListener { queueData ->
            if (!isHidden && this@FindWorkHomeFragment.isResumed && UserManager.isHaveUserCard()) {
                try {
                    val parentType = queueData.parentType
                    /*
                     * 显示弹窗逻辑
                     */
                    when (parentType) {
                        30 -> {
                            DialogCommonForAdvertise.showDialog(
                                this,
                                queueData.banner,
                                imageClick = {
                                    FindWorkDialogQueueUtil.getInstance().onImageClick()
                                }, closeClick = {
                                    FindWorkDialogQueueUtil.getInstance().onDialogClose(FindWorkDialogQueueUtil.SWITCH_TYPE_CLOSE)
                                }
                            )
                        }
                        13 -> {
                            DialogAddressNotUpdate.showDialog(
                                activity,
                                mViewModel.cityDataList ?: listOf()
                            ) {
                                // Confirming the address dialog opens the address selector and
                                // tells the queue that data was selected.
                                OpenAddressSelectorAction(this).invoke()
                                FindWorkDialogQueueUtil.getInstance().onDialogSelectedData()
                            }
                        }
                        14 -> {
                            try {
                                // Parse errors are swallowed; a null or empty list shows nothing
                                // but still reaches the dequeue below.
                                JsonProxy.instance().jsonToList(queueData.extraJson ?: "", ResumeCompetitiveWorkTypeSuggestionDto::class.java)
                                    ?.takeIf { it.isNotEmpty() }?.let {
                                        showResumeCompetitiveWorkTypeSelectSuggestionsDialog(it)
                                    }
                            } catch (ignore: Exception) {
                            }
                        }
                        15 -> {
                            DialogOpenRecommendTips.showDialog(activity, confirmListener = {
                                FindWorkDialogQueueUtil.getInstance().onDialogSelectedData()
                                SPCompatUtils.removeSwitchPersonRecommend()
                                SPCompatUtils.saveRememberRecommendPopup(false)
                            })
                        }
                        16 -> {
                            // Shown only if DateUtils.isToady does not match the stored show time.
                            if (!DateUtils.isToady(DialogOpenWorkStatus.getShowTime())) {
                                DialogOpenWorkStatus.showDialog(activity)
                            }
                        }
                    }
                    // Runs for every type, including unknown ones and branches that showed
                    // nothing: the queue is marked started and this type is removed. An exception
                    // skips both and returns false.
                    FindWorkDialogQueueUtil.getInstance().changeStartShowDialogStatus(true)
                    FindWorkDialogQueueUtil.getInstance().dequeueDialog(parentType)
                    return@addOnShowDialogListener true
                } catch (e: Exception) {
                    e.printStackTrace()
                    return@addOnShowDialogListener false
                }
            } else {
                // Failing the page conditions marks the queue as not started without dequeuing, so
                // the item stays queued.
                FindWorkDialogQueueUtil.getInstance().changeStartShowDialogStatus(false)
                return@addOnShowDialogListener false
            }
        }
    }

    private val socketReceive = object : OnMsgReceiveOrigin {
        override fun onMessageReceive(message: String?) {
            // Messages are handled only for logged-in users; empty text or JSON that parses to
            // null is ignored.
            if (!message.isNullOrEmpty() && UserManager.isLogin()) {
                val data = JsonProxy.instance().fromJson(message, SocketReceiveMessage::class.java)
                if (null != data) {
                    // Fragment不可见或页面已有弹窗时不处理
                    if (!isVisible || !isResumed || DialogJudgeUtils.hasDialogInActivity(activity)) {
                        return
                    }
                    // Only the data field of the parsed message is passed on; the work detail
                    // result comes back through SocketWorkDetailCallback bound to this fragment.
                    mViewModel.getWorkDetail(
                        data.data,
                        SocketWorkDetailCallback(this@FindWorkHomeFragment)
                    )
                }
            }
        }

        // Open, close and error events are ignored; only incoming messages are acted on.
        override fun onSocketOpen(status: Int?, message: String?) {
        }

        override fun onSocketClose(code: Int, reason: String?) {
        }

        override fun onSocketError(t: Throwable?) {
        }

    }

    private fun registerWebSocketReceiver() {
        WebSocketControlUtil.registerReceiver(socketReceive, WebSocketMsgCmdFilter())
    }

    private fun unRegisterWebSocketReceiver() {
        WebSocketControlUtil.unregisterReceiver(socketReceive)
    }

    private fun scrollTabLayoutToSelectedTab() {
        // Runs at most once per fragment, because the flag is set straight away. After 300 ms, if
        // still shown, the tab at the pager's index is selected, which scrolls the strip to it.
        if (!isScrollTabLayoutToSelectedTab) {
            mViewBinding.tabLayout.postDelayed({
                if (isHidden) return@postDelayed
                mViewBinding.tabLayout.getTabAt(mViewBinding.viewPager.currentItem)?.select()
            }, 300)
            isScrollTabLayoutToSelectedTab = true
        }
    }

    /**
     * 显示简历竞争工种选择弹窗
     */
    private fun showResumeCompetitiveWorkTypeSelectSuggestionsDialog(suggestion: List<ResumeCompetitiveWorkTypeSuggestionDto>) {
        // The pending suggestions are consumed and the recommended flag is written before the
        // sheet is built, so the same suggestions are not offered again.
        mViewModel.consumeResumeCompetitiveWorkTypeSuggestionsLive()
        WorkStoreTools.writeResumeCompetitiveWorkTypeRecommended()
        val bottomSheet = ResumeCompetitiveWorkTypeSelectSuggestionsBottomSheet.Builder(mViewBinding.root.context)
            .setTitle("是否会留意这些工作")
            .setSuggestions(suggestion)
            .setOnSuggestionClickListener { env, _ ->
                // 选中目标 id
                val oldWorkList =
                    mViewModel.mWorkFilterLiveData.value?.workTypes?.takeIf { it.isEmpty().not() }
                // Without a clicked id, or without a previous non-empty list, nothing happens and
                // the sheet stays open. Example: [A,T,B] with T clicked becomes [T,A,B]; the new
                // entry carries only the id.
                val targetId: Long = env.getClickedSuggestion()?.workTypeId ?: return@setOnSuggestionClickListener
                if (oldWorkList != null) {
                    // The list is filtered on the IO dispatcher and applied on Main, while
                    // dismissForce runs right away, before the coroutine finishes.
                    lifecycleScope.launch(Dispatchers.IO) {
                        val newWorkList = oldWorkList.filter { it.id != targetId }.toMutableList()
                        newWorkList.add(0, WorkTypeDto(id = targetId))
                        withContext(Dispatchers.Main) {
                            updateWorkTypeTab(newWorkList)
                        }
                    }
                    env.dismissForce()
                }
            }
            .setOnClosedListener {
                // Closing the sheet only logs a click event; the work types are not changed.
                MeerkatElder.onEvent("click_button") {
                    meerkatKey2 = 16
                    meerkatKey3 = "关闭按钮"
                    meerkatKey4 = "展示弹框"
                    meerkatKey5 = "app_启动弹框-找活干页3.0"
                    meerkatKey6 = "工种调整"
                }
            }
            .build()
        // The sheet is registered with the dialog queue before it is shown.
        FindWorkDialogQueueUtil.getInstance().addShowDialog(bottomSheet)
        bottomSheet.show()
        MeerkatElder.onEvent("show_modal") {
            meerkatKey2 = 16
            meerkatKey3 = "展示弹框"
            meerkatKey4 = "app_启动弹框-找活干页3.0"
            meerkatKey5 = "工种调整"
        }
    }

    fun startIntegralTask(taskType: String?) {
        // Only the "browse_work_list" task starts the countdown, and only once the view exists.
        if (this::mViewBinding.isInitialized && TextUtils.equals(taskType, "browse_work_list")) {
            mViewBinding.countDownView.startTask()
        }
    }

    fun getFindWorkInfoForRecord(callBack: (WorkListEntity?) -> Unit) {
        // Any earlier observer is removed, so one caller is served at a time. LiveData sends its
        // last value at once to a new active observer; isReplay is still true during observe, so
        // that stale value is dropped and only results of the request below reach callBack.
        mViewModel?.run {
            recordWorkInfoObserver?.let { mWorkTypeTabWorkInfo.removeObserver(it) }
            var isReplay = true
            val observer = Observer<WorkListEntity?> { workList ->
                if (!isReplay) callBack.invoke(workList)
            }
            mWorkTypeTabWorkInfo.observe(this@FindWorkHomeFragment, observer)
            isReplay = false
            // The current pager index picks which tab's work info is requested.
            getWorkTypeTabWorkInfo(mViewBinding.viewPager.currentItem)
            recordWorkInfoObserver = observer
        } ?: callBack.invoke(null)
    }

    /**
     * 刷新当前工种列表
     */
    fun refreshWorkList() {
        // 当前可见viewpager2子fragment刷新
        val currentItem = mViewBinding.viewPager.currentItem
        // The index is bounds-checked against the adapter list; the page is asked to refresh the
        // tab at that same index.
        if (viewPager2Adapter.dataList.size > currentItem) {
            (viewPager2Adapter.dataList[currentItem] as IFindWorkChildExternal?)?.refreshAssignTab(currentItem)
        }
    }

    override fun getTabWorkType(): List<WorkTypeDto> {
        // Returns the fragment's own mutable list typed as List, so callers see later changes.
        return mLastSelectWorkTypeList
    }

    override fun resetWorkTypes(workTypes: List<WorkTypeDto>) {
        // External resets take the same path as a selector result, including the filter save, the
        // rebind with selection and the card update.
        updateWorkTypeTab(workTypes)
    }

    override fun recheckStreamerShowCondition(workTypes: List<WorkTypeDto>?) {
        // Delegates to the banner utility with the caller's list, which may be null.
        WorkTipsBannerUtil.getInstance().checkStreamerShowCondition(workTypes)
    }
}
