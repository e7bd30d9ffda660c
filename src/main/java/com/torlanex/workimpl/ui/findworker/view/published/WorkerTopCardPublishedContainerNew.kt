/*
 * Shows a published job card with its browse, detail-view and call counters, and turns card
 * actions into view-model requests and navigation. The view inflates its layout at construction
 * and wires the counter clicks to screens keyed by mPid. setPublishedCardInfo fills the card and
 * hands the callbacks to MyRecruitViewHolder. initViewModel must be called before those callbacks
 * do anything: until then every action that goes through viewModel does nothing. Its LiveData
 * observers react to results with toasts, a tab reset, purchase pages or refreshCallback.
 */
package com.torlanex.workimpl.ui.findworker.view.published

import android.content.Context
import android.content.Intent
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.torlanex.workimpl.bean.dto.resp.WorkerFlashResp
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.repo.WorkRepository
import com.torlanex.workimpl.ui.myrecruit.MyRecruitFragmentViewModel
import com.torlanex.workimpl.ui.myrecruit.MyRecruitViewHolder
import com.torlanex.workimpl.util.WorkExtendedRecruitmentUtil
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.bean.MyRecruitItemBean
import com.jz.common.dialog.buydialog.BuyWorkBeanDialog
import com.jz.common.dialog.buydialog.BuyWorkBeanManager
import com.jz.common.dialog.buydialog.OnPayCallback
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.WebLauncher
import com.jz.common.webview.nativefunc.NativeFuncHelper
import com.jz.scaffold.extension.ignore
import com.jz.scaffold.extension.showShortToast
import com.jz.scaffold.extension.subscribeIoObserveMain
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.popup.toast.JgjWeakToast
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkWorkerTopCardPublishedPassedNewBinding

@Deprecated(message = "760新ui，WorkerTopCardPublishedContainerV2")
class WorkerTopCardPublishedContainerNew @JvmOverloads constructor(
    context: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attr, defStyle) {
    /**
     * Inflated with attachToRoot true, so the layout becomes this view's child; the first access
     * comes from init, so inflation happens during construction.
     */
    private val mViewBinding by lazy { WorkWorkerTopCardPublishedPassedNewBinding.inflate(LayoutInflater.from(context), this, true) }
    private lateinit var viewHolder: MyRecruitViewHolder
    /**
     * Stays 0 until setPublishedCardInfo runs, and the three counter clicks ignore taps while it
     * is 0.
     */
    private var mPid = 0
    private var mTitle = ""
    private var refreshCallback: (() -> Unit)? = null

    /**
     * Runs before the callbacks property below is initialised, which works because initView never
     * touches callbacks.
     */
    init {
        initView()
    }

    /**
     * Maps each card action to a request or screen; the view-model calls use ?., so they are
     * dropped while viewModel is still null.
     */
    private val callbacks: WorkTopCardPublishedCallbacks = WorkTopCardPublishedCallbacks(modify = {_, resp, position ->
             if (resp.approval_status == 7 || resp.status == 7) {
                 WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(
                     pid = resp.pid
                 )
             } else {
                 viewModel?.getDetail(resp.pid.toLong())
             }

        }, replaceNext = { _, resp ->
            viewModel?.full(resp.pid.toString())
        }, stopRecruit = { _, resp ->
            viewModel?.stopEnterpriseWork(resp.pid.toLong())
        }, refresh = { _, resp ->
            viewModel?.getRefreshAnnualCount(resp.pid.toString())
        }, republish = { _, resp ->
            WorkARouteNavigationUtil.navigationPublishRecruitmentActivity(pid = resp.pid)
        }, top = { _, resp, action, _ ->
            viewModel?.setStickyStatus(resp.pid, action)
        }, onAddEntrustListener = { resp ->
            WorkExtendedRecruitmentUtil.handleExtendedRecruitment(
                context,
                resp.pid.toLong(),
                resp.pub_type.toString(),
                resp.lv3_work_type_tags?.map { it.code },
                resp.enterprise_id
            ) { WorkDataBusManager.postFindWorkerTabReSet(1) }
                   }, extendedRecruitment = { resp ->
            when (resp.pub_type) {
                2 -> {
                    // The equity request's error handler is empty, and a failed response is also
                    // ignored, so neither path shows anything.
                    val share = WorkRepository().getEnterpriseEquity().subscribeIoObserveMain()
                    share.subscribe({ retEquity ->
                                        if (retEquity.success()) {
                                            // With used count 2 and configured count 3 the job is
                                            // republished at once; with 3 of 3, details are loaded
                                            // only when notified is 0.
                                            if (retEquity.data.vip_job_num < retEquity.data.vip_conf_job_num) {
                                                viewModel?.reVipPublish(resp.pid.toString())
                                            } else {
                                                if (retEquity.data.notified == 0) {
                                                    viewModel?.getDetail(
                                                        resp.pid.toLong(),
                                                        3
                                                    )
                                                }
                                            }
                                        }
                                    }, { }).ignore()
                }
                // Types 1 and 3 skip the equity check and always load details with the extra
                // argument 3.
                1, 3 -> {
                    viewModel?.getDetail(resp.pid.toLong(), 3)
                }
                else -> {
                    // Any other type, including 0, goes straight to a normal republish.
                    viewModel?.reNormalPublish(resp.pid)
                }
            }

        }
    )
    /**
     * Sets up the header link and the three counter tiles; each tile opens its screen, hides its
     * red dot and records a click event with its own index.
     */
    private fun initView() {
        viewHolder = MyRecruitViewHolder(mViewBinding.root)
        mViewBinding.tvManageRecruitment.setOnClickListener {
            WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
        }
        mViewBinding.ctlWorkerBrowse.setOnClickListener {
            if (mPid == 0) return@setOnClickListener
            CommonH5NavigationUtil.jumpToWatchUserScan(pid = mPid, backLocation = "/find/worker")
            // The red dot is hidden locally only; a later setPublishedCardInfo call shows it again
            // if has_new is still 1.
            mViewBinding.ivBrowseRedTip.visibility = View.GONE
            AppMarKEventUtil.initialize().clickButton("/find/worker", 0, "谁浏览过", "main", 30)
        }
        mViewBinding.ctlWorkerLook.setOnClickListener {
            if (mPid == 0) return@setOnClickListener
            CommonH5NavigationUtil.jumpToWatchUserRecruit(pid = mPid, backLocation = "/find/worker")
            mViewBinding.ivLookRedTip.visibility = View.GONE
            AppMarKEventUtil.initialize()
                .clickButton("/find/worker", 0, "谁查看过详情", "main", 31)
        }
        mViewBinding.ctlWorkerCall.setOnClickListener {
            if (mPid == 0) return@setOnClickListener
            WorkARouteNavigationUtil.navigationCallMeRecordActivity(pid = mPid, proTitle = mTitle)
            mViewBinding.ivCallRedTip.visibility = View.GONE
            AppMarKEventUtil.initialize().clickButton("/find/worker", 0, "谁联系过", "main", 32)
        }
    }

    fun setRefreshCallback(callback: () -> Unit) {
        this.refreshCallback = callback
    }

    private var viewModel: MyRecruitFragmentViewModel? = null

    /**
     * The view model is scoped to the given fragment and created only when this view's context is
     * a FragmentActivity; if that check fails and none exists yet, no observers are registered.
     */
    fun initViewModel(fragment: Fragment) {
        if (context is FragmentActivity && viewModel == null) {
            viewModel =
                ViewModelProvider(fragment)[MyRecruitFragmentViewModel::class.java]
        }
        viewModel?.run {
            //置顶
            mSticky.observe(fragment.viewLifecycleOwner) { triple ->
                val isSuccess = triple.third
                // Failed sticky requests show nothing and do not trigger refreshCallback.
                if (!isSuccess) return@observe
                when (triple.second) {
                    "offline" -> {
                        context.showShortToast("取消置顶成功!", 1)
                    }
                    "online" -> {
                        context.showShortToast("取消置顶成功", 1)
                    }
                    "resume" -> {
                        context.showShortToast("置顶成功!", 1)
                    }
                }

                // Any successful sticky change fires the refresh callback, even when the action
                // string matches none of the three branches.
                refreshCallback?.invoke()
                return@observe
            }

            //完成
            mFull.observe(fragment.viewLifecycleOwner) { WorkDataBusManager.postFindWorkerTabReSet(1) }

            //重新发布
            republish.observe(fragment.viewLifecycleOwner) { WorkDataBusManager.postFindWorkerTabReSet(1) }

            //普通职位重新发布结果
            reNormalPublish.observe(fragment.viewLifecycleOwner) { resp ->
                if (resp.second.status == 1) {
                    WorkDataBusManager.postFindWorkerTabReSet(1)
                } else if (resp.second.status == -1) {
                    CommonH5NavigationUtil.jumpToChargeBean(13)
                }
            }

            //停止招工
            stop.observe(fragment.viewLifecycleOwner) { WorkDataBusManager.postFindWorkerTabReSet(1) }
            //错误信息
            showToastLiveData.observe(fragment.viewLifecycleOwner) { value ->
                value?.let {
                    context?.showShortToast("$it", -2)
                }
            }
            /**
             * 编辑或替换职位
             */
            mWorkEditInfoLiveData.observe(fragment.viewLifecycleOwner) { resp ->
                WorkModifyRecruitUtil.actionModifyPublishRecruitmentActivity(
                    resp.second,
                    isHaveInfo = resp.first.toInt() == 3
                )
            }

            /**
             * 刷新招工
             */
            mAnnualConfigsLive.observe(fragment.viewLifecycleOwner) { data ->

                if (data.second.annualConsumeNum > 0) {
                    // A positive annualConsumeNum makes the refresh request carry the extra
                    // argument 1; zero or less calls the one-argument form.
                    refreshJobs(data.first, 1)
                } else {
                    refreshJobs(data.first)
                }
            }

            //刷新招工
            mWorkerFlashResp.observe(fragment.viewLifecycleOwner) { retResp: RespRoot<WorkerFlashResp> ->
                val data = retResp.data
                if (retResp.success()) {
                    // needBuy equal to 0 means the refresh went through: a toast picks its wording
                    // from annual_consumed, with null treated as 0.
                    if (data?.needBuy?.toInt() == 0) {
                        when (data?.annual_consumed ?: 0) {
                            1 -> {
                                context?.showShortToast("已消耗一次年度套餐发布职位权益", 0)
                            }
                            2 -> {
                                context?.showShortToast("已消耗一次刷新职位卡权益", 0)
                            }
                            3 -> {
                                context?.showShortToast("已消耗一次VIP套餐刷新职位权益", 0)
                            }
                            else -> {
                                context?.showShortToast("已为您刷新，请及时接通牛人电话", 0)
                            }
                        }
                        // The card is marked refreshed and the callback fires, then the observer
                        // returns so the banner flag below is not set.
                        data?.pid?.let { markRecruitRefresh(it, isRequestSuccess = true) }
                        refreshCallback?.invoke()
                        return@observe
                    } else if (data?.needBuy != null) {
                        WebLauncher.launchRefreshCardPurchasePage(context, "/user/index", null)
                    }
                    WorkerTipsBannerUtil.getInstance().setIsRefreshWork(true)
                } else {
                    // Response code 1003 leads to the purchase page; any other failure marks the
                    // pid, using 0 when data is null, and shows the server message.
                    if (retResp.code == 1003) {
                        WebLauncher.launchRefreshCardPurchasePage(context, "/user/index", null)
                    } else {
                        markRecruitRefresh(data?.pid ?: 0, isRequestSuccess = true)
                        JgjWeakToast.instance()
                            .showShortToast(NativeFuncHelper.getActivity(), retResp.msg, -2)
                    }
                }

            }
        }

    }


    fun refresh() {
        // Only receivers registered with LocalBroadcastManager in this process for the
        // "flush_find_worker" action get this intent.
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(Intent("flush_find_worker"))
    }

    fun setPublishedCardInfo(bean: MyRecruitItemBean) {
        mPid = bean.pid
        // Newlines are removed so the title passed to the call-record screen is a single line; a
        // null title becomes empty.
        mTitle = (bean.pro_title ?: "").replace("\n", "")
        viewHolder.setData(bean, callbacks)
        mViewBinding.tvMyRecruit.text =
            if (bean.approval_status in setOf(0, 5)) "当前审核中的岗位"
            else "当前正在招的岗位"
        mViewBinding.ivBrowseRedTip.visibility =
            if (bean.num_info?.expose?.has_new == 1) View.VISIBLE else View.GONE
        mViewBinding.tvBrowseNum.text = (bean.num_info?.expose?.num ?: 0).toString()
        mViewBinding.ivLookRedTip.visibility =
            if (bean.num_info?.view?.has_new == 1) View.VISIBLE else View.GONE
        mViewBinding.tvLookNum.text = (bean.num_info?.view?.num ?: 0).toString()
        mViewBinding.ivCallRedTip.visibility =
            if (bean.num_info?.call?.has_new == 1) View.VISIBLE else View.GONE
        mViewBinding.tvCallNum.text = (bean.num_info?.call?.num ?: 0).toString()
        mViewBinding.groupInteractionCount.visibility =
            if (listOf(
                    bean.num_info?.expose?.num,
                    bean.num_info?.view?.num,
                    bean.num_info?.call?.num
                ).sumOf { num -> num?.takeIf { it > 0 } ?: 0 } > 0
            ) View.VISIBLE else View.GONE
        // Type 2 gets one badge and every other positive type gets the other; a bean with type 0
        // leaves the badge's visibility as it already was.
        if (bean.pub_type > 0) {
            mViewBinding.ivEnterpriseStatus.visibility = View.VISIBLE
            mViewBinding.ivEnterpriseStatus.setImageResource(
                if (bean.pub_type == 2) R.drawable.work_icon_find_worker_label_vip
                else R.drawable.work_icon_enterprise_label_enterprise
            )
        }
    }


    /**
     * 消耗招工豆刷新职位
     */
    private fun refreshJobBuyKaogongdou(haveNum: Int, pid: Int, work: FragmentActivity) {
        val request_id_prefix = "find_work_refresh_job_bean"
        // The number of beans to consume is read from the data store under this key, falling back
        // to 0 when nothing is stored.
        val current = DataStoreProxy.instance().getValue(request_id_prefix, 0)
        val dialogManager = BuyWorkBeanManager.Builder()
            .setType(11)
            .setPage("/find/worker") //路由位置所在页面
            .setConsumeNum(current) //刷新需要消耗的数量
            .setHaveNum(haveNum) //总余额数
            .setFlow_id(pid)
            .build()
        val dialog = BuyWorkBeanDialog(work)
        // Cancelling or a failed payment both mark the refresh as not successful, so the view
        // model hears of every outcome.
        dialog.setOnCancelCallback {
            viewModel?.markRecruitRefresh(pid, isRequestSuccess = false)
        }
        dialog.show(dialogManager)
        // The pay callback is attached after show, so the dialog must not report a result
        // synchronously inside show or it would be missed.
        dialog.setOnPayCallback(object : OnPayCallback {
            override fun onPayResultSuccess() {
                // Posting to clPublished queues the success handling on this view's UI thread
                // before marking the refresh and showing the toast.
                mViewBinding.clPublished.post {
                    viewModel?.markRecruitRefresh(pid, isRequestSuccess = true)
                    JgjCommonToast.instance().showShortToast(context, "刷新成功", 1)
                }
            }

            override fun onPayFailed() {
                viewModel?.markRecruitRefresh(pid, isRequestSuccess = false)
            }
        })
    }

}
