/*
 * Shows one status tab of the user's own recruitment posts as a paged list with pull-to-refresh
 * and load-more, backed by MyRecruitFragmentViewModel. onCreate wires LiveData observers and views
 * before the first request, and each list emission rebuilds the shared list, page and nextState
 * that the next load-more reads. Card buttons in the list route through the callbacks object to
 * view-model calls, navigation or dialogs, and most results come back through observers that call
 * autoRefresh to reload the first page. VIP tips state is shared with sibling tabs through a view
 * model scoped to the parent fragment, and the event object sends click and display tracking for
 * each card.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.ui.findworker.view.published.WorkTopCardPublishedCallbacks
import com.torlanex.workimpl.ui.publishrecruit.manager.WaitPublishHelper
import com.torlanex.workimpl.util.WorkExtendedRecruitmentUtil
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.dialog.buydialog.OnPayCallback
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.markEventClickButton
import com.jz.common.utils.BlockUtils
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.WebLauncher
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.extension.subscribeIoObserveMain
import com.jz.scaffold.extension.viewBindings
import com.jz.scaffold.keel.ui.BasicUiFragment
import com.jz.scaffold.popup.dialog.SimpleActionDialog
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkFragmentMyRecruitBinding

class MyRecruitFragment : BasicUiFragment() {

    val pageText: String
        get() = "/user/recruit/info"

    /**
     * Filter status sent with every request; it falls back to 0 when the fragment was built
     * without getInstance arguments.
     */
    internal val status: Int by lazy {
        arguments?.getInt("status") ?: 0
    }
    private val hideMiddlePublishView: Boolean by lazy {
        arguments?.getBoolean("hideMiddlePublishView") ?: false
    }
    private val vb by viewBindings<WorkFragmentMyRecruitBinding>()
    internal val vm: MyRecruitFragmentViewModel by viewModels()
    /**
     * Scoped to the parent fragment so sibling tabs share VIP tips state; it stays null without a
     * parent, and every use of it is then skipped.
     */
    private var mActivityViewModel: MyRecruitActivityViewModel? = null

    private var waitPublishHelper: WaitPublishHelper? = null

    companion object {
        fun getInstance(status: Int, hideMiddlePublishView: Boolean): MyRecruitFragment {
            val fragment = MyRecruitFragment()
            val bundle = Bundle()
            bundle.putInt("status", status)
            bundle.putBoolean("hideMiddlePublishView", hideMiddlePublishView)
            fragment.arguments = bundle
            return fragment
        }
    }

    /**
     * Paging cursor: page counts pages for non-zero statuses, while status 0 pages with nextState;
     * both are overwritten by each list emission.
     */
    private var page = 1
    private var nextState: String? = null

    private val list = ArrayList<MyRecruitItemBean>()
    private var isOnlyEnterprise = false
    private var offsetY = 0
    private var adapter: MyRecruitNewAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        logE("onCreate status=$status")
        // Must run before subscribeData, which observes this view model's LiveData.
        mActivityViewModel = parentFragment?.run {
            ViewModelProvider(this).get(MyRecruitActivityViewModel::class.java)
        }
        subscribeUI(vm)
        subscribeData()
        initView()
        // First load, marked isFirstLoad; onResume then calls autoRefresh, so a new fragment
        // requests page 1 twice and only this request carries the flag.
        getData(1, null, true)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        logE("onCreateView status=$status")
        return vb.root
    }

    private fun subscribeData() {
        vm.mMyRecruitList.observe(this) {
            val page = it.first
            val isOnlyEnterprises = it.second
            val bean = it.third
            // Both spinners are stopped on every emission, so whichever gesture started the
            // request ends.
            vb.refreshLayout.finishRefresh()
            vb.refreshLayout.finishLoadMore()
            val availableList = bean?.project_list ?: emptyList()
            this@MyRecruitFragment.page = page
            // A missing next_state is stored as an empty string, which makes getData treat the
            // next status-0 load as a first page.
            this@MyRecruitFragment.nextState = bean?.next_state ?: ""
            val isFirstPage = isFirstPage(page, isOnlyEnterprises)
            val enterpriseJobNum: Int = bean?.enterprise_job_num ?: 0
            // An empty first page hands control to the parent: status 1 switches it to the all tab
            // unless only enterprise posts are listed, status 0 hides its data view, and this tab
            // shows the empty view.
            if (isFirstPage && availableList.isEmpty()) {
                if (status == 1 && isOnlyEnterprise.not()) {
                    (parentFragment as? MyRecruitParentFragment)?.switchToAllTab()
                }
                if (status == 0) {
                    (parentFragment as? MyRecruitParentFragment)?.showDataView(false)
                }
                vb.emptyView.visibility = View.VISIBLE
                vb.rvCommon.visibility = View.GONE
            } else if (isFirstPage(page, isOnlyEnterprises) && availableList.isNotEmpty() && this.list.isEmpty()) {
                (parentFragment as? MyRecruitParentFragment)?.showDataView(true)
                vb.emptyView.visibility = View.GONE
                vb.rvCommon.visibility = View.VISIBLE
            }
            // A first page replaces the accumulated rows; later pages append to them.
            if (isFirstPage(page, isOnlyEnterprises)) {
                this.list.clear()
            }
            this.list.addAll(availableList)

            // Paging ends on any empty page; for status 0 it also ends when rows arrive but
            // next_state is empty, while other statuses keep load-more open until a page comes
            // back empty.
            if (availableList.isNotEmpty()) {
                if (status == 0) {
                    if (nextState.isNullOrEmpty()) {
                        vb.refreshLayout.setNoMoreData(true)
                    }
                }
            } else {
                vb.refreshLayout.setNoMoreData(true)
            }
            // vip_deadline is in seconds, so the current time is divided by 1000; a deadline equal
            // to the current second still counts as VIP, and a missing deadline (0) never does.
            val vip = (bean?.vip_deadline ?: 0L) >= (System.currentTimeMillis() / 1000)
            adapter?.refreshVipStatus(vip)
            adapter?.addNewDataList(list)

            // Only turns the tips on; they are turned off by the close listener set in initView.
            if (enterpriseJobNum > 0 && !vip) {
                mActivityViewModel?.setShowVipTipsView(true)
            }
        }

        mActivityViewModel?.mShowVipTipsViewLiveData?.observe(this) {
            vb.openVipTipsView.show(it ?: false)
        }

        vm.mWorkEditInfoLiveData.observe(this) {
            val repo = it.second
            val pid = it.first

            // The flag is true only when the first element of the pair is 3.
            WorkModifyRecruitUtil.actionModifyPublishRecruitmentActivity(
                repo,
                pid == 3
            )
        }

        vm.mDelete.observe(this) {
            autoRefresh()
        }

        vm.mFull.observe(this) {
            autoRefresh()
        }

        vm.republish.observe(this) {
            autoRefresh()
        }

        // Status 1 reloads the list and -1 opens the charge page with scene 13; any other status
        // does nothing.
        vm.reNormalPublish.observe(this) {
            if (it.second.status == 1) {
                autoRefresh()
            } else if (it.second.status == -1) {
                CommonH5NavigationUtil.jumpToChargeBean(13)
            }
        }

        vm.stop.observe(this) {
            // Waits one second before reloading instead of reloading at once like the other
            // actions.
            vb.root.postDelayed({ autoRefresh() }, 1000)
        }

        // Codes 2, 3 and 6 each show their own toast; every code, including unlisted ones, reloads
        // the list.
        vm.mStickyLiveData.observe(this) {
            when (it) {
                2 -> context?.let { context -> showShortToast(context, "取消置顶成功！", 1) }
                3 -> context?.let { context -> showShortToast(context, "置顶成功！", 1) }
                6 -> context?.let { context -> showShortToast(context, "预约置顶已取消", 1) }
            }
            autoRefresh()
        }

        vm.showToastLiveData.observe(this) {
            if (it != null) {
                context?.let { context -> showShortToast(context, "$it", -2) }
            }
        }

        // A positive annualConsumeNum adds a second argument of 1 to refreshJobs; otherwise its
        // default is used.
        vm.mAnnualConfigsLive.observe(this) {
            if (it.second.annualConsumeNum > 0) {
                vm.refreshJobs(it.first, 1)
            } else {
                vm.refreshJobs(it.first)
            }
        }

        vm.mWorkerFlashResp.observe(this) {
            val body = it.data
            // Success with needBuy 0 shows a toast picked by annual_consumed (1, 2, 3 or the
            // default text), marks the post refreshed, reloads and returns before the banner flag
            // is set. Any other non-null needBuy opens the purchase page and then sets the flag; a
            // null body or needBuy only sets the flag.
            when (it.success()) {
                true -> {
                    if (body?.needBuy == 0) {
                        when (body.annual_consumed ?: 0) {
                            1 -> context?.let { context ->
                                showShortToast(
                                    context,
                                    "已消耗一次年度套餐刷新职位权益",
                                    0
                                )
                            }
                            2 -> context?.let { context ->
                                showShortToast(
                                    context,
                                    "已消耗一次刷新职位卡权益",
                                    0
                                )
                            }
                            3 -> context?.let { context ->
                                showShortToast(
                                    context,
                                    "已消耗一次VIP套餐刷新职位权益",
                                    0
                                )
                            }
                            else -> context?.let { context -> showShortToast(context, "已为您刷新，请及时接通牛人电话", 0) }
                        }
                        body.pid?.let { vm.markRecruitRefresh(it, true) }
                        autoRefresh()
                        return@observe
                    } else if (body?.needBuy != null) {
                        WebLauncher.launchRefreshCardPurchasePage(requireContext(), pageText, null)
                    }
                    WorkerTipsBannerUtil.getInstance().setIsRefreshWork(true)
                }
                else -> when (it.code) {
                    // Failure code 1003 opens the purchase page; any other failure marks the post
                    // refreshed, using pid 0 when the body is missing, and shows the server
                    // message.
                    1003 -> WebLauncher.launchRefreshCardPurchasePage(
                        requireContext(),
                        pageText,
                        null
                    )
                    else -> {
                        vm.markRecruitRefresh(body?.pid ?: 0, true)
                        JgjWeakToast.instance().showShortToast(activity, it.msg, -2)
                    }
                }
            }
        }

    }

    private fun initView() {
        // The empty-state text inserts a label chosen by status; unlisted statuses use the generic
        // label.
        vb.tvEmptyTips.text = "暂时没有" + when (status) {
            1 -> "正在招"
            7 -> "待发布"
            3 -> "未通过"
            4 -> "已关闭"
            else -> "符合条件"
        } + "的岗位信息"

        vb.tvPublishMiddle.visibility =
            if (hideMiddlePublishView) View.GONE else View.VISIBLE

        vb.tvPublishMiddle.setOnClickListener {
            Tracker.onClick(it)
            // The publish navigation and its click event sit inside the block passed to
            // BlockUtils, which also receives the scene, message and dialog texts.
            BlockUtils.blockForDaltaToBySceneWithDialog(
                requireContext(),
                1,
                lifecycleScope,
                "因业务调整,本服务将于近期关闭，请您前往效果更好的「鱼泡直聘」。",
                "Rturn_daltatoB",
                "发布新岗位"
            ) {
                WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(0, 0, null, null)
                AppMarKEventUtil.initialize().clickRecritMainPublishBtn(pageText)
            }
        }

        vb.rvCommon.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = MyRecruitNewAdapter().also {
                it.callbacks = this@MyRecruitFragment.callbacks
                it.event = this@MyRecruitFragment.event
                it.vipH5ClickAction = { openVipH5() }
                it.addNewDataList(list)
                this@MyRecruitFragment.adapter = it
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {})
        }

        vb.refreshLayout.apply {
            // Load-more is disabled while the rows do not fill the screen.
            setEnableLoadMoreWhenContentNotFull(false)
            // Clearing markSet makes each card send its display event again after a
            // pull-to-refresh; autoRefresh does not clear it.
            setOnRefreshListener { offsetY = 0; this@MyRecruitFragment.markSet.clear();getData(1, null) }
            // Load-more continues from the cursor saved by the last emission.
            setOnLoadMoreListener { getData(page + 1, nextState) }
        }

        vb.openVipTipsView.setOnClickCloseListener {
            mActivityViewModel?.setShowVipTipsView(false)
        }
    }

    /**判定是否为首页**/
    private fun isFirstPage(page: Int, isOnlyEnterprises: String?): Boolean {
        // Status 0 pages by a cursor string, so any null or empty string means the first page;
        // other statuses check the number. Example: status 0 with "abc" gives false, status 3 with
        // page 1 gives true, and status 3 with page 2 gives false.
        val isFirstPage = if (status == 0 && isOnlyEnterprises.isNullOrEmpty()) {
            true
        } else {
            status != 0 && page == 1
        }
        return isFirstPage
    }

    fun autoRefresh() = getData(1, null)

    private fun getData(page: Int, nextState: String?, isFirstLoad: Boolean = false) {
        // Re-enables load-more before a first-page request, since an earlier empty page may have
        // disabled it.
        if (isFirstPage(page, nextState)) {
            vb.refreshLayout.setNoMoreData(false)
        }
        // The enterprise-only flag is sent as 2 when set and 0 otherwise.
        vm.getPublishRecruit(
            page, nextState, this@MyRecruitFragment.status, when (isOnlyEnterprise) {
                true -> 2
                else -> 0
            }, isFirstLoad
        )
    }

    private fun showConfirmationFullDialog(pid: String) {
        SimpleActionDialog.Builder(requireActivity())
            .setContent("点击已招满后，不会再有牛人联系您，确认已招满了吗？")
            .setNegativeButtonText("取消")
            .setPositiveButtonText("确定")
            .setOnNegativeClickListener { d, _ -> d.dismiss() }
            .setOnPositiveClickListener { d, _ ->
                d.dismiss()
                vm.full(pid)
            }
            .build()
            .show()
    }

    /**
     * 购买刷新卡(开工豆)
     * @param pid:刷新的岗位
     */
    private fun refreshJobBuyKaigongdou(haveNum: Int, pid: Int) {
        // The consume count comes from the data store and defaults to 0 when unset.
        val consumeNum: Int =
            DataStoreProxy.instance().getValue("find_work_refresh_job_bean", 0)
        val manager: BuyWorkBeanManager =
            BuyWorkBeanManager.Builder().setType(11).setPage(pageText)
                .setConsumeNum(consumeNum)
                .setHaveNum(haveNum)
                .setFlow_id(pid)
                .build()
        val dialog = BuyWorkBeanDialog(requireActivity())
        dialog.show(manager)
        //取消按钮回调，清除刷新标示
        dialog.setOnCancelCallback { vm.markRecruitRefresh(pid, false) }
        dialog.setOnPayCallback(object : OnPayCallback {
            override fun onPayResultSuccess() {
                // The mark and toast are posted onto the refresh layout's queue, while the reload
                // starts at once.
                vb.refreshLayout.post {
                    vm.markRecruitRefresh(pid, true)
                    context?.let { showShortToast(it, "刷新成功", 1) }
                }
                autoRefresh()
            }

            override fun onPayFailed() {
                //刷新要清除掉已标记刷新状态
                vm.markRecruitRefresh(pid, false)
            }
        })
    }


    private fun openVipH5() {
        val params = H5ParamsBean("https://h5.recruit.example/enterprise/middle")
        H5Helper.openH5Page(context, params) {
            // -1 is the value of Activity.RESULT_OK, so only a successful return from the page
            // triggers the VIP upgrade.
            if (it?.resultCode == -1) {
                vm.upgradeVip()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reloads page 1 on each resume, so changes made on other screens appear when the user
        // returns.
        autoRefresh()
    }

    private var mOffsetDy = 1.0f

    /**
     * Arguments are positional in the order the callbacks class expects; the null slot leaves that
     * action unset.
     */
    private val callbacks = WorkTopCardPublishedCallbacks(
        //编辑
        clickTopCardUpdate@{ _, bean, pubType ->
            val approvalState = bean.approval_status
            // A pending post (approval_status or status 7) with pubType 2 publishes in place
            // through one helper, created on first use and reused; its callback reloads the list.
            if (approvalState == 7 || bean.status == 7) {
                if (pubType == 2) {
                    if (waitPublishHelper == null) {
                        waitPublishHelper = WaitPublishHelper(
                            activity = requireActivity(),
                            pushType = 1,
                            callback = { autoRefresh() })
                    }
                    waitPublishHelper?.startPublish( bean.pid,bean.enterprise_id > 0)
                    return@clickTopCardUpdate
                }
            }
            // Other pending posts open the publish screen with their pid; posts that are not
            // pending request detail with the default second argument.
            if (approvalState == 7 || bean.status == 7) {
                //待发布状态，走预发布逻辑
                WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(0, 0, null, bean.pid)
            } else {
                vm.getDetail(bean.pid.toLong())
            }
        },
        clickTopCardUnderFullClose@{ _, bean ->
            showConfirmationFullDialog(bean.pid.toString())
        },
        clickTopCardUnderDelete@{ _, bean ->
            vm.deletePublishedJob(bean.pid.toInt())
        },
        clickTopCardUnderStopRecruit@{ _, bean ->
            vm.stopEnterpriseWork(bean.pid.toLong())
        },
        clickTopCardUnderRefreshTomorrow@{ _, bean ->
            vm.getRefreshAnnualCount(bean.pid.toString())//执行刷新
        },
        clickTopCardUnderCheckDetails@{ _, bean ->
            WorkARouteNavigationUtil.navigationWorkDetailActivity(this@MyRecruitFragment, bean.pid.toString())
        },
        clickTopCardUnderSticky@{ _, bean, pubType, dealWith ->
            vm.setStickyTopStatus(bean.pid.toLong(), pubType, dealWith)
        },
        null,
        //去扩招
        actionExtendRecruiT@{ bean ->
            val currentActivity = context ?: return@actionExtendRecruiT
            // The extend-recruitment flow receives this block and reloads the list through it.
            WorkExtendedRecruitmentUtil.handleExtendedRecruitment(
                context = currentActivity,
                pid = bean.pid.toLong(),
                pubType = bean.pub_type.toString(),
                workTypeIds = bean.lv3_work_type_tags?.map { it.code },
                specialId = bean.enterprise_id
            ) {
                autoRefresh()
            }
        },
        clickTopCardButton@{ bean ->
            //刷新岗位
            when (bean.pub_type) {
                1 -> {
                    vm.getDetail(bean.pid.toLong(), 3)
                }

                2 -> {
                    // Runs the equity query off the main thread and handles the result on it;
                    // failed responses and errors are ignored.
                    WorkRepository().getEnterpriseEquity()
                        .subscribeIoObserveMain()
                        .subscribe({
                            when (it.success()) {
                                true -> {
                                    // Example: 4 of 5 VIP jobs used republishes as VIP, while 5 of
                                    // 5 falls back to requesting detail with 3.
                                    if (it.data.vip_job_num < it.data.vip_conf_job_num) {
                                        //执行企业刷新动作
                                        vm.reVipPublish(bean.pid.toString())
                                    } else {
                                        //发布次数用完了
                                        if (it.data.notified == 0) {
                                            context?.let {
                                                vm.getDetail(bean.pid.toLong(), 3)
                                            }
                                        } else {
                                            vm.getDetail(bean.pid.toLong(), 3)
                                        }
                                    }
                                }
                                else -> {}
                            }
                        }, { })
                        .ignore()
                }

                3 -> {
                    vm.getDetail(bean.pid.toLong(), 3)
                }

                6 -> {
                    vm.getDetail(bean.pid.toLong(), 3)
                }

                else -> vm.reNormalPublish(bean.pid.toInt())
            }
        }
    )

    /**
     * pids whose display event has been sent, so each card reports its display once between
     * pull-to-refreshes.
     */
    private val markSet = mutableSetOf<Int>()

    private val event = TrackEventCallbacks(
        {
            val approvalStatus = it.approval_status
            // Pending posts (approval status 7) log type 39; others log 15 for enterprise posts
            // (pub_type above 0) and 5 otherwise. Example: approval 1 with pub_type 2 logs 15 and
            // the enterprise edit label.
            val eventType = if (approvalStatus != 7) (if (it.pub_type > 0) 15 else 5) else 39
            markEventClickButton(
                pageText,
                0,
                if (approvalStatus != 7) (if (it.pub_type > 0) "企业专区-修改" else "修改") else "修改未发布",
                "main",
                eventType,
                0,
                null,
                0L,
                it.pid
            )
        },
        { markEventClickButton(pageText, 0, "已招满", "main", 6, 0, null, 0L, it.pid) },
        { markEventClickButton(pageText, 0, "删除", "main", 10, 0, null, 0L, it.pid) },
        { markEventClickButton(pageText, 0, "企业专区-停止招工", "main", 17, 0, null, 0L, it.pid) },
        { AppMarKEventUtil.initialize().clickRecruitmentInfo(pageText, it.pid, null, list.indexOf(it), -1) },
        { bean ->
            //埋点岗位信息展示
            if (markSet.contains(bean.pid).not()) {
                markSet.add(bean.pid)
                // The position comes from list.indexOf, which gives -1 when the bean is not in the
                // current list.
                AppMarKEventUtil.initialize().displayRecruitmentInfo(pageText, bean.pid, null, list.indexOf(bean), -1)
            }
        }
    )

}
