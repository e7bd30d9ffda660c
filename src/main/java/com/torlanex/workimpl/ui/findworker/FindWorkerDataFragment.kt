/*
 * Shows one tab per recruitment project and one FindWorkerItemFragment page per project, inside a
 * ViewPager2 paired with a TabLayout. The project list comes from the "dataList" argument, and its
 * index order is shared by the tabs, the tab tags and the page fragments. Header buttons send
 * visitors to a login dialog before they can navigate or publish. Collapsing the app bar shows the
 * add button and passes the remaining scroll offset to child fragments. The pending-signup badge
 * is fetched again on resume and when the parent reports this page visible, and children read tab
 * state back through IFindWorkerDataPage.
 */
package com.torlanex.workimpl.ui.findworker

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope

import com.alibaba.android.arouter.launcher.ARouter
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.WorkerListRepository
import com.torlanex.workimpl.ui.findwork.AppBarStateChangeListener
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerTabAdapter
import com.torlanex.workimpl.ui.findworker.view.TabItemFindWorkerView
import com.torlanex.workimpl.ui.popup.RecruitmentSwitchPopup
import com.torlanex.workimpl.util.WorkerForceAuthCheckUtil
import com.jz.common.bean.MyRecruitBean
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.max99
import com.jz.scaffold.tablayout.doOnTabSelected
import com.jz.scaffold.tablayout.doOnTabUnselected
import com.jz.useri.arouter.UserARouterNavigationUtils
import com.jz.workimpl.databinding.WorkFragmentDataFindWorkerBinding

import io.reactivex.android.schedulers.AndroidSchedulers

class FindWorkerDataFragment : BasicFragment<FindWorkerV2ViewModel>(), IFindWorkerDataPage {

    /**
     * The pager adapter and its field are cleared together. After this, refresh does nothing,
     * queryIndex returns -1 and getCurrentPageInitialize returns null until initTabLayout runs
     * again.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mViewBinding.viewPager.adapter = null
        viewPager2Adapter = null
    }

    override fun createViewModel(): FindWorkerV2ViewModel {
        return ViewModelProvider(this).get(FindWorkerV2ViewModel::class.java)
    }

    /**
     * Assigned in onCreateView; any access before that throws, including from the public methods
     * below.
     */
    private lateinit var mViewBinding: WorkFragmentDataFindWorkerBinding
    /**
     * Stays null until initTabLayout runs with a non-null jobList, and is set back to null in
     * onDestroyView; every reader null-checks it.
     */
    private var viewPager2Adapter: FindWorkerTabAdapter? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflates with the fragment's own layoutInflater rather than the passed one, and does not
        // attach the root to the container.
        mViewBinding = WorkFragmentDataFindWorkerBinding.inflate(layoutInflater)
        return mViewBinding.root
    }

    /**
     * The project list; an index here matches a tab position, a tab tag and a page in the adapter.
     */
    private var jobList: List<MyRecruitItemBean>? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Any exception while reading arguments or building tabs is swallowed, so the page can end
        // up with no tabs while the click listeners below are still installed.
        try {
            if (arguments != null && arguments?.containsKey("dataList") == true) {
                val recruitBean = arguments?.getParcelable<MyRecruitBean>("dataList")
                if (recruitBean != null) {
                    jobList = recruitBean.project_list
                }
                // Runs even when the parcel was null; initTabLayout then returns at once because
                // jobList is still null.
                initTabLayout()
            }
        } catch (e: Exception) {
        }

        //切换角色
        mViewBinding.tvSwitchRole.setOnClickListener {

            // The same visitor check guards every header action: show the login dialog and stop
            // before navigating or reporting.
            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }

            UserARouterNavigationUtils.openUserChooseRolePage()

            // 切换角色点击
            AppMarKEventUtil.initialize().clickButton("main", MarkCompatUtil.getMarKatPage(), "切换为“工人”", 54)
        }

        //跳转到工作记录页面
        mViewBinding.ibWorkRecord.setOnClickListener {

            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }

            CommonARouterNavigationUtils.openAppMainPageToRecordAccount()
            val marKatPage = "/find/worker"
            AppMarKEventUtil.initialize().reportRecordClick(marKatPage)
        }

        //发布招聘
        mViewBinding.ivPublish.setOnClickListener {

            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }

            // Scene 1 goes through BlockUtils with a notice dialog, and publishRecruitment is only
            // handed over as the callback, so whether it runs is decided by that helper.
            BlockUtils.blockForDaltaToBySceneWithDialog(requireContext(), 1, lifecycleScope, "因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。", "Rturn_daltatoB", "发布/上线岗位") {
                publishRecruitment()
            }
        }
        //加号按钮
        mViewBinding.ivAdd.setOnClickListener {

            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }
            // Unlike the publish button, the add button skips the BlockUtils check and publishes
            // directly.
            publishRecruitment()
        }

        //待处理
        mViewBinding.llDealtNeed.setOnClickListener {

            if (VisitorModeManager.isVisitorMode()) {
                ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                return@setOnClickListener
            }

            // 找人-处理新报名 - 点击
            AppMarKEventUtil.initialize().clickButton(MarkCompatUtil.getMarKatPage(), "处理新报名", 40, "main")
            ARouter.getInstance().build("/work_impl/work_pending_applications").navigation()
        }

        //监听头部折叠状态：收起时显示加号按钮，并把折叠偏移通知给子页面
        mViewBinding.appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
                // Visible only in the COLLAPSED state; every other state hides the button.
                mViewBinding.ivAdd.visibility = if (state == State.COLLAPSED) View.VISIBLE else View.GONE
            }

            override fun onVerticalOffsetChanged(appBarLayout: AppBarLayout?, verticalOffset: Int) {
                appBarLayout?.let {
                    // AppBarLayout reports verticalOffset from 0 (expanded) to -totalScrollRange
                    // (collapsed), so this value is the scroll still left. For example, a range of
                    // 300 with an offset of -120 gives 180, and a fully collapsed bar gives 0.
                    val collapsedOffset = appBarLayout.totalScrollRange + verticalOffset
                    // Goes to every child fragment, not just the visible page; fragments that do
                    // not implement the listener interface are skipped.
                    childFragmentManager.fragments.forEach {
                        (it as? IAppbarLayoutCollapsedOffsetListener)?.onCollapsedOffsetChanged(collapsedOffset)
                    }
                }
            }
        })
    }

    @SuppressLint("InflateParams")
    private fun initTabLayout() {
        val jobListSafe = jobList ?: return
        viewPager2Adapter = FindWorkerTabAdapter(this)
        // Keeps up to three pages on each side of the current one alive, so neighbouring project
        // pages keep their state while swiping.
        mViewBinding.viewPager.offscreenPageLimit = 3
        // With state saving off, ViewPager2 does not restore its page state; after recreation the
        // pages are rebuilt from the arguments.
        mViewBinding.viewPager.isSaveEnabled = false
        mViewBinding.viewPager.adapter = viewPager2Adapter
        // The mediator makes one tab per adapter item and binds it through setTabView, indexing
        // jobListSafe by position. That indexing holds because the adapter is filled from the same
        // list just below.
        TabLayoutMediator(mViewBinding.tabLayout, mViewBinding.viewPager) { tab, position ->
            setTabView(tab, position, jobListSafe[position], jobListSafe.size)
        }.attach()
        val fragments = mutableListOf<Fragment>()
        jobListSafe.forEachIndexed { index, _ ->
            val fragment = FindWorkerItemFragment()
            fragment.arguments = Bundle().apply {
                putInt("position", index)
                putParcelable("data", jobListSafe[index])
            }
            fragments.add(fragment)
        }
        viewPager2Adapter?.setDataList(fragments)
        mViewBinding.tabLayout.doOnTabSelected {
            // The tab tag is the position stored in setTabView. A missing tag becomes -1,
            // getOrNull then yields null, and no popup is shown.
            jobList?.getOrNull(it?.tag as? Int ?: -1)?.let { item ->
                RecruitmentSwitchPopup.show(mViewBinding.root.context, item)
            }
            (it?.customView as? TabItemFindWorkerView)?.apply {
                setSelectOrNot(true)
                setTabIndicator(true)
            }
            // Posts the tab index, or -1 when the tab carries no Int tag.
            WorkDataBusManager.postFindWorkerTabFilterDefault(it?.tag as? Int ?: -1)
        }
        mViewBinding.tabLayout.doOnTabUnselected {
            (it?.customView as? TabItemFindWorkerView)?.apply {
                setSelectOrNot(false)
                setTabIndicator(false)
            }
        }
        // Reporting lives in a separate listener that keeps its own reference to the page list.
        mViewBinding.tabLayout.addOnTabSelectedListener(InitTabLayoutTabSelectedListener(fragments))
    }

    override fun subscribeData() {
        super.subscribeData()
        // For each project whose pid matches the event item, the stored showCity is copied onto
        // the event item before rebinding that tab's view. jobList itself is not replaced.
        WorkDataBusManager.observeRefreshFindWorkerItemTab(this) {

            jobList?.forEachIndexed { index, bean ->
                if (bean.pid == it.pid) {
                    it.showCity = bean.showCity
                    mViewBinding.tabLayout.getTabAt(index)?.customView.let { customView ->
                        (customView as? TabItemFindWorkerView)?.setData(it, jobList?.size ?: 0)
                    }
                }
            }
        }
    }

    /**
     * Reads the project pid from the "data" argument of the page at the tab's tag index. An empty
     * string is reported when the tag, page or pid is missing.
     */
    private class InitTabLayoutTabSelectedListener(private val fragments: MutableList<Fragment>) : TabLayout.OnTabSelectedListener {
        override fun onTabSelected(tab: TabLayout.Tab?) {
            //上报切换项目
            val projectId = fragments.getOrNull(tab?.tag as? Int ?: -1)?.arguments?.getParcelable<MyRecruitItemBean>("data")?.pid?.toString() ?: ""
            AppMarKEventUtil.initialize().logReportEvent(
                AppMarKEventUtil.REPORT_EVENT_ENUM_SWITCH_PROJECT, projectId,
                "main", expand = mapOf(
                    "project_id" to projectId,
                    "biz" to "find_worker"
                )
            )
        }

        override fun onTabUnselected(tab: TabLayout.Tab?) {}
        override fun onTabReselected(tab: TabLayout.Tab?) {}
    }

    private fun setTabView(tabAt: TabLayout.Tab?, position: Int, job: MyRecruitItemBean, tabsCount: Int) {
        // The old custom view is cleared first, so a rebind by the mediator replaces the view
        // instead of stacking a second one.
        tabAt?.setCustomView(null)
        val customView = TabItemFindWorkerView(requireContext())
        customView.setData(job, tabsCount)
        // Only position 0 starts marked selected, because it is the initial page; later changes
        // come from the select and unselect listeners.
        if (position == 0) {
            customView.setSelectOrNot(true)
            customView.setTabIndicator(true)
        }
        tabAt?.customView = customView
        // The position is stored as the tag that the selection listeners and reporting look up.
        tabAt?.tag = position
    }

    /**
     * 获取当前所有的子Fragment
     */
    private fun getChildFragments(): List<Fragment>? {
        // Detached fragments are left out, so callers only reach pages still attached to the
        // fragment manager.
        return viewPager2Adapter?.getDataList()?.filter { !it.isDetached }
    }

    /**
     * 当父Fragment显隐藏状态发生变化的时候，通知子Fragment
     */
    fun onParentFragmentHidden(hidden: Boolean) {
        //通知子页面，隐藏状态发生变化
        getChildFragments()?.forEach {
            (it as FindWorkerItemFragment).onParentFragmentHidden(hidden)
        }
        //父页面须要显示的逻辑
        if (!hidden) {
            // When the page becomes visible again the badge count is fetched again, the same as in
            // onResume.
            checkSignUpDailyNum()
        }
    }

    /**
     * 没有找到工人页的外部调用方法
     */
    fun startSlideForBrowseWorkerTipsTimer() {
        ((getChildFragments()?.firstOrNull() as? FindWorkerItemFragment)?.startSlideForBrowseWorkerTipsTimer())
    }

    /**
     * 刷新业务
     */
    fun refresh() {
        // Refreshes only the current page, and only when the adapter holds a fragment at that
        // index.
        viewPager2Adapter?.let {
            val currentItem = mViewBinding.viewPager.currentItem
            if (it.getDataList().size > currentItem) {
                (it.getDataList()[currentItem] as FindWorkerItemFragment?)?.refresh(currentItem)
            }
        }
    }

    /**
     * Children read the shared project list through the page interface.
     */
    override fun getAllJobList(): List<MyRecruitItemBean>? = jobList

    /**
     * Lets a child find its own tab index; -1 means it is not in the adapter.
     */
    override fun getFragmentIndex(fragment: Fragment): Int = queryIndex(fragment)

    /**
     * Lets a child change its own tab's look; out-of-range indexes are ignored in updateTab.
     */
    override fun setTabSelectStatus(index: Int, selected: Boolean) {
        updateTab(index, selected)
    }

    private fun checkSignUpCount(signUpNum: Int) {
        // A count of zero hides the badge; the text passes through max99 before display.
        mViewBinding.llDealtNeed.visibility = if (signUpNum > 0) View.VISIBLE else View.GONE
        mViewBinding.tvDealtNum.text = signUpNum.max99().toString()
    }

    @SuppressLint("CheckResult")
    private fun checkSignUpDailyNum() {
        // The result is handled on the main thread. An error is treated as zero, which hides the
        // badge.
        WorkerListRepository
            .getTodaySignUpDailyNum()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                checkSignUpCount(it.data?.signUpWorkerNum ?: 0)
            }, {
                checkSignUpCount(0)
            })
            .ignore()
    }

    override fun onResume() {
        super.onResume()
        checkSignUpDailyNum()
    }

    /**
     * 发布招工
     */
    fun publishRecruitment() {
        // Runs only while attached to an activity; checkForceAuth gets an empty callback, so
        // nothing happens here after the check.
        activity?.let {
            "===发布测试=======找牛人列表顶部====".logE()
            WorkerForceAuthCheckUtil.checkForceAuth(it) { }
        }
    }

    /**
     * 查询子Fragment在列表中的位置
     */
    private fun queryIndex(fragment: Fragment): Int {
        val viewPager2Adapter = viewPager2Adapter
        // Returns -1 both when no adapter exists and when the fragment is not in its list.
        return viewPager2Adapter?.getDataList()?.indexOf(fragment) ?: -1
    }

    private fun updateTab(index: Int, select: Boolean) {
        // Indexes outside the current tab count are ignored, as are tabs without a
        // TabItemFindWorkerView.
        if (index in 0 until mViewBinding.tabLayout.tabCount) {
            val tab = mViewBinding.tabLayout.getTabAt(index) ?: return
            val customView = tab.customView as? TabItemFindWorkerView ?: return
            customView.setSelectOrNot(select)
            // The indicator is hidden only when the current page's tab is being unselected. With
            // currentItem 2: index 2 and select false gives false; index 1 and select false gives
            // true.
            customView.setTabIndicator(!(index == mViewBinding.viewPager.currentItem && !select))
        }
    }

    /**
     * 获取当前tab对应页面的发布初始化参数
     */
    @SuppressLint("CheckResult")
    suspend fun getCurrentPageInitialize(): PublishRecruitInitializationBean? {
        val currentItem = mViewBinding.viewPager.currentItem
        val adapterSafe = viewPager2Adapter ?: return null
        // Out-of-range items give null. Otherwise the page comes from
        // adapterSafe.createFragment(currentItem), and null is returned when it is not a
        // FindWorkerItemFragment.
        return if (currentItem !in 0 until adapterSafe.itemCount) {
            null
        } else {
            ((adapterSafe.createFragment(currentItem) as? FindWorkerItemFragment)?.createInitializationParams())
        }
    }

    //是否有招聘中项目
    fun hasRecruiting(): Boolean {
        // A null or empty list gives false; otherwise true if any project has approval_status 1 or
        // 3.
        jobList ?: return false
        return jobList?.any {
            when (it.approval_status) {
                1, 3 -> true
                else -> false
            }
        } == true
    }
}
