/*
 * Shows one tip card at a time inside a shadowed container, for the employer screen where workers
 * are found. A caller passes a StreamerQueueData to showBanner. Its rank picks one of twelve child
 * views. That child is made visible, its close and action callbacks are wired, and
 * StreamerAnimatorHelper animates it in. Every close or action path calls closeBanner first, then
 * the wrapped close or click listener. While in visitor mode, those wrapped listeners open the
 * login dialog instead. currentParentType holds the rank shown last, so closeBanner knows which
 * child to animate out. A browse-worker timer is started by list drags and paused by ON_STOP, by
 * the parent fragment being hidden, or 8 seconds after the last start.
 */
package com.torlanex.workimpl.ui.findworker.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.torlanex.workimpl.bean.bean.PublishRecruitInitializationBean
import com.torlanex.workimpl.bean.workerlist.LookAndContactWorkerBean
import com.torlanex.workimpl.common.databus.WorkDataBusManager
import com.torlanex.workimpl.ui.sticky.navigationStickPage
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.jz.basic.tools.DisplayUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.compat.service.LoginNavigationService
import com.jz.common.compat.util.CommonJumpServiceUtil
import com.jz.common.mamanger.VisitorModeManager
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.WebLauncher
import com.jz.common.utils.streamerqueue.StreamerAnimatorHelper
import com.jz.common.utils.streamerqueue.StreamerQueueData
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.shadow.ShadowLayout
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkerTipsBannerViewBinding

import io.reactivex.disposables.Disposable

/**
 * 雇主发现工人 banner tips
 */
class WorkerTipsBannerView : ShadowLayout, LifecycleEventObserver {

    /**
     * Inflated with attachToParent set to true, so every tip child view lives directly inside this
     * ShadowLayout.
     */
    private val mViewBinding: WorkerTipsBannerViewBinding
    /**
     * Stays null until the first global layout pass. Until then, the show and close animations are
     * skipped.
     */
    private var animatorHelper: StreamerAnimatorHelper? = null

    /**
     * The item passed to showBanner most recently. It is not cleared on close.
     */
    var queueData: StreamerQueueData? = null

    // 关闭事件监听
    private var onClickCloseListener: ((queueData: StreamerQueueData) -> Unit)? = null
    // 点击事件监听
    private var onClickBannerListener: ((queueData: StreamerQueueData) -> Unit)? = null
    /**
     * Run from the annual-plan web page's result callback, which is started by the
     * subscribe-recruit banner.
     */
    private var onAnnualPlanItemResult: Runnable? = null

    // 记录当前是哪种类型 banner
    private var currentParentType: Pair<Int, Int> = Pair(0, 0)

    /**
     * Disposed when the view is detached from the window.
     */
    private var dispose: Disposable? = null

    // 活动对象
    private var mActivity: FragmentActivity? = null

    // 卡片形态
    var cardMode = true

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int)
            : super(context, attrs, defStyleAttr) {
        // The binding must exist before the layout listener and data observer below, because both
        // of them reach child views through it.
        mViewBinding = WorkerTipsBannerViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        // The activity is kept only when the context is a FragmentActivity. With any other
        // context, the count observer, location permission and real-name jump are all skipped.
        if (context is FragmentActivity) {
            mActivity = context
        }
        // Rebuilt on every global layout pass, so the helper always has the current measuredHeight
        // and the full list of twelve children.
        viewTreeObserver.addOnGlobalLayoutListener {
            animatorHelper = StreamerAnimatorHelper(measuredHeight, allStreamerView)
        }

        mActivity?.let {
            // Keeps the look and communicate cards in step with the latest view and contact
            // counts. If the middle element of the Triple is null, nothing changes.
            WorkDataBusManager.observeLookAndContactWorkerNum(it) { pair: Triple<Int, LookAndContactWorkerBean?, PublishRecruitInitializationBean?> ->
                pair.second?.let { lookAndContactWorkerBean ->
                    mViewBinding.lookWorkerView.refreshStreamerText(lookAndContactWorkerBean.viewNum)
                    mViewBinding.communicateWorkerView.refreshStreamerText(lookAndContactWorkerBean.contactNum)
                }
            }
        }
    }

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Stops any running show or close animation, and releases the held subscription, once the view
     * leaves the window.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        animatorHelper?.cancelAnimator()
        dispose?.dispose()
    }

    /**
     * Only ON_STOP has any effect, which is to pause the browse-worker timer. Every other
     * lifecycle event is ignored.
     */
    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_STOP -> {
                mViewBinding.browseWorkerView.pauseTimer()
            }
            else -> {}
        }
    }

    /**
     * The same pause as ON_STOP, for when a fragment is hidden instead of stopped.
     */
    fun onParentFragmentHidden() {
        mViewBinding.browseWorkerView.pauseTimer()
    }

    /**
     * 关闭 banner
     */
    fun closeBanner() {
        // When more than one streamer is queued, the current child animates out, which leaves room
        // for the next. For the last item, the whole container is hidden instead.
        if (WorkerTipsBannerUtil.getInstance().getStreamerQueueSize() > 1) {
            animatorHelper?.closeBannerAnimator(getViewByType(currentParentType))
        } else {
            visibility = GONE
        }

        // This reset must come after the getViewByType lookup above, because that lookup reads the
        // rank shown last.
        currentParentType = Pair(0, 0)
    }

    /**
     * 显示 banner
     */
    fun showBanner(data: StreamerQueueData) {

        // The container itself is made visible first, in case an earlier closeBanner set it to
        // GONE.
        visibility = VISIBLE
        this.queueData = data
        // Recorded so that a later closeBanner animates this same child out.
        currentParentType = data.rank

        // Each branch reveals one child and attaches its listeners. In each listener closeBanner
        // runs before the outer callback, so the card closes even when visitor mode stops that
        // callback.
        if (data.rank == WorkerTipsBannerUtil.BROWSE_WORKER_INFO) {
            mViewBinding.browseWorkerView.visibility = VISIBLE
            mViewBinding.browseWorkerView.setOnClickReceiveAwardListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
                // Besides closing, the award click removes this streamer from the shared queue, so
                // it is not shown again.
                WorkerTipsBannerUtil.getInstance().removeBrowseWorkerTipsStreamer()
            }
        } else if (data.rank == WorkerTipsBannerUtil.LOOK_WORKER_TIPS) {
            mViewBinding.lookWorkerView.visibility = VISIBLE
            mViewBinding.lookWorkerView.showStreamerText(data.workerCount)
            // Finishing the look task closes the card and removes its streamer from the queue.
            mViewBinding.lookWorkerView.setOnTaskCompleteListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
                WorkerTipsBannerUtil.getInstance().removeLookerWorkerTipsStreamer()
            }
        } else if (data.rank == WorkerTipsBannerUtil.COMMUNICATE_WORKER_TIPS) {
            mViewBinding.communicateWorkerView.visibility = VISIBLE
            mViewBinding.communicateWorkerView.showStreamerText(data.workerCount)
            // Same flow as the look task, for the communicate streamer.
            mViewBinding.communicateWorkerView.setOnTaskCompleteListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
                WorkerTipsBannerUtil.getInstance().removeCommunicateWorkerTipsStreamer()
            }
        } else if (data.rank == WorkerTipsBannerUtil.FIND_WORKER_GPS_NOT_OPEN_TIPS) {
            mViewBinding.gpsNotOpen.visibility = View.VISIBLE
            mViewBinding.gpsNotOpen.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            // Asks for location permission, with custom text and a result listener built on this
            // view. The card then closes and the banner click is reported. With no activity,
            // nothing at all happens.
            mViewBinding.gpsNotOpen.setOnClickOpenListener {
                mActivity?.let {
                    val dataMap = XPermissionUtils.getInstance().locationInfoWithCustomText
                    XPermissionUtils.getInstance().getLoactionPermission(it,
                        dataMap,
                        LocationPermissionResultListener(this))
                    closeBanner()
                    onClickBannerListener?.invoke(data)
                }

            }
        } else if (data.rank == WorkerTipsBannerUtil.REAL_NAME_AUTH) {
            mViewBinding.realNameAuthView.visibility = VISIBLE
            mViewBinding.realNameAuthView.setContent(data.content)
            mViewBinding.realNameAuthView.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            mViewBinding.realNameAuthView.setOnClickGoListener {
                // The jump goes ahead only when an activity is held. The close and click-callback
                // steps run either way.
                mActivity?.let { CommonJumpServiceUtil.jumpToRealNameAuth(it, 0) }
                closeBanner()
                onClickBannerListener?.invoke(data)
            }

        } else if (data.rank == WorkerTipsBannerUtil.SUBSCRIBE_RECRUIT_SERVICE) {
            mViewBinding.bannerSubscribeRecruitService.visibility = VISIBLE
            mViewBinding.bannerSubscribeRecruitService.setOnCloseClickListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            mViewBinding.bannerSubscribeRecruitService.setOnLaunchClickListener {
                // Opens the annual-plan web page under the "/find/worker" path. Whatever result
                // comes back, the result is dropped and onAnnualPlanItemResult runs.
                WebLauncher.launchRecruitAnnualPlan(context, "/find/worker") { _ ->
                    onAnnualPlanItemResult?.run()
                }
                onClickBannerListener?.invoke(data)
                // Sends a "click_info" tracking event with an empty parameter block.
                MeerkatElder.onEvent("click_info") {}
            }
        } else if (data.rank == WorkerTipsBannerUtil.ENTERPRISE_AUTH) {
            mViewBinding.enterpriseAuthView.visibility = VISIBLE
            mViewBinding.enterpriseAuthView.setContent(data.content)
            mViewBinding.enterpriseAuthView.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            mViewBinding.enterpriseAuthView.setOnClickGoListener {
                closeBanner()
                onClickBannerListener?.invoke(data)
                CommonH5NavigationUtil.jumpToBusinessEquityPage()
            }

        } else if (data.rank == WorkerTipsBannerUtil.STICK_WORK) {
            mViewBinding.stickWorkView.visibility = VISIBLE
            mViewBinding.stickWorkView.setContent(data.content)
            mViewBinding.stickWorkView.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            mViewBinding.stickWorkView.setOnClickGoListener {
                closeBanner()
                onClickBannerListener?.invoke(data)
                // A null pid becomes 0 before it is widened to Long, so the stick page always gets
                // a number.
                navigationStickPage((data.pid ?: 0).toLong())
            }
        } else if (data.rank == WorkerTipsBannerUtil.REFRESH_WORK) {
            mViewBinding.refreshWorkView.visibility = VISIBLE
            mViewBinding.refreshWorkView.setContent(data.content)
            mViewBinding.refreshWorkView.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            mViewBinding.refreshWorkView.setOnClickGoListener {
                closeBanner()
                onClickBannerListener?.invoke(data)
                WorkARouteNavigationUtil.navigationMyPublishRecruitActivity()
            }
        } else if (data.rank == WorkerTipsBannerUtil.WE_CHAT_WORKER_BANNER) {
            mViewBinding.wechatAttention.visibility = VISIBLE
            mViewBinding.wechatAttention.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            // Both confirming a follow and choosing to go and look count as a banner click.
            mViewBinding.wechatAttention.setOnWeChatFollowedListener {
                closeBanner()
                onClickBannerListener?.invoke(data)
            }
            mViewBinding.wechatAttention.setOnClickGoLookListener {
                closeBanner()
                onClickBannerListener?.invoke(data)
            }
        } else if (data.rank == WorkerTipsBannerUtil.WE_CHAT_JOIN_GROUP_BANNER) {
            mViewBinding.joinNativeGroup.visibility = VISIBLE
            mViewBinding.joinNativeGroup.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            mViewBinding.joinNativeGroup.setOnClickGoLookListener {
                closeBanner()
                onClickBannerListener?.invoke(data)
            }
        } else if (data.rank == WorkerTipsBannerUtil.INVITE_FRIEND) {
            mViewBinding.inviteFriend.visibility = VISIBLE
            mViewBinding.inviteFriend.setOnClickCloseListener {
                closeBanner()
                onClickCloseListener?.invoke(data)
            }
            mViewBinding.inviteFriend.setOnClickGoLookListener {
                closeBanner()
                onClickBannerListener?.invoke(data)
            }
        }

        // Runs after the child is made visible. If the helper does not exist yet, or the rank maps
        // to no view, the child just appears without animation.
        animatorHelper?.showBannerAnimator(getViewByType(data.rank))
    }

    /**
     * Maps a rank pair to its child view by Pair equality. A null or unknown pair gives null.
     */
    private fun getViewByType(type: Pair<Int, Int>?): View? {
        return when (type) {
            WorkerTipsBannerUtil.BROWSE_WORKER_INFO -> {
                mViewBinding.browseWorkerView
            }

            WorkerTipsBannerUtil.LOOK_WORKER_TIPS -> {
                mViewBinding.lookWorkerView
            }

            WorkerTipsBannerUtil.COMMUNICATE_WORKER_TIPS -> {
                mViewBinding.communicateWorkerView
            }

            WorkerTipsBannerUtil.REAL_NAME_AUTH -> {
                mViewBinding.realNameAuthView
            }

            WorkerTipsBannerUtil.ENTERPRISE_AUTH -> {
                mViewBinding.enterpriseAuthView
            }

            WorkerTipsBannerUtil.STICK_WORK -> {
                mViewBinding.stickWorkView
            }

            WorkerTipsBannerUtil.REFRESH_WORK -> {
                mViewBinding.refreshWorkView
            }

            WorkerTipsBannerUtil.WE_CHAT_WORKER_BANNER -> {
                mViewBinding.wechatAttention
            }

            WorkerTipsBannerUtil.WE_CHAT_JOIN_GROUP_BANNER -> {
                mViewBinding.joinNativeGroup
            }

            WorkerTipsBannerUtil.INVITE_FRIEND -> {
                mViewBinding.inviteFriend
            }

            WorkerTipsBannerUtil.FIND_WORKER_GPS_NOT_OPEN_TIPS -> mViewBinding.gpsNotOpen

            WorkerTipsBannerUtil.SUBSCRIBE_RECRUIT_SERVICE -> mViewBinding.bannerSubscribeRecruitService

            else -> {
                null
            }
        }
    }

    /**
     * Builds a new list on each read, holding the same twelve children that getViewByType can
     * return.
     */
    private val allStreamerView: List<View>
        get() {
            return listOf(
                mViewBinding.browseWorkerView,
                mViewBinding.lookWorkerView,
                mViewBinding.communicateWorkerView,
                mViewBinding.realNameAuthView,
                mViewBinding.enterpriseAuthView,
                mViewBinding.stickWorkView,
                mViewBinding.refreshWorkView,
                mViewBinding.wechatAttention,
                mViewBinding.joinNativeGroup,
                mViewBinding.inviteFriend,
                mViewBinding.gpsNotOpen,
                mViewBinding.bannerSubscribeRecruitService
            )
        }

    /**
     * 更改布局位置
     */
    fun setLayoutPosition(isCard: Boolean) {
        // Does nothing while the banner is not visible, or when the requested mode equals
        // cardMode.
        if (visibility != VISIBLE || cardMode == isCard) return
        cardMode = isCard

        // Margins change only when the parent is a LinearLayout. For example, card mode gives 4dp
        // top, 0dp bottom and 10dp on each side, and flat mode sets all four to 0.
        if (layoutParams is LinearLayout.LayoutParams) {
            val params = layoutParams as LinearLayout.LayoutParams
            params.apply {
                if (isCard) {
                    topMargin = DisplayUtils.dp2px(context, 4)
                    bottomMargin = DisplayUtils.dp2px(context, 0)
                    marginStart = DisplayUtils.dp2px(context, 10)
                    marginEnd = DisplayUtils.dp2px(context, 10)
                } else {
                    topMargin = 0
                    bottomMargin = 0
                    marginStart = 0
                    marginEnd = 0
                }
            }
            changeBackground(isCard)
            // Assigning layoutParams again is what makes the view take the changed margins.
            layoutParams = params
        }
    }

    /**
     * 更改背景
     */
    private fun changeBackground(isCard: Boolean) {
        // 更改背景
        if (isCard) {
            // Card mode rounds the corners to 8dp, and flat mode makes them square.
            cornerRadius = DisplayUtils.dp2px(context, 8)
        } else {
            cornerRadius = DisplayUtils.dp2px(context, 0)
        }
    }

    /**
     * 发现工人页面浏览工人内容拖拽中，启动计时, 如果已经启动了就不重启
     */
    fun startSlideForBrowseWorkerTipsTimer() {
        // Returns early when the browse view says its timer cannot start, so a timer already
        // running is not restarted.
        if (!mViewBinding.browseWorkerView.isCanStartTimer()) return
        mViewBinding.browseWorkerView.startTimer()
        delayPauseBrowseWorkerTipsTimer()
    }

    // 延迟停止浏览工人计时器, 8s
    private val browseWorkerRunnable = Runnable {
        // Posted by delayPauseBrowseWorkerTipsTimer to stop the browse timer once the 8-second
        // window ends.
        mViewBinding.browseWorkerView.pauseTimer()
    }

    private fun delayPauseBrowseWorkerTipsTimer() {
        // handler is null while the view is detached, so no pause is scheduled then.
        if (handler == null) return
        // Removes any pending pause first, so each call restarts the window. For example, calls at
        // 0 s and 5 s give a single pause at 13 s.
        handler.removeCallbacks(browseWorkerRunnable)
        postDelayed(browseWorkerRunnable, 8_000L)
    }

    /**
     * 关闭事件
     */
    fun setOnClickCloseListener(onClickCloseListener: ((queueData: StreamerQueueData) -> Unit)? = null) {
        // Wraps the caller's listener. In visitor mode a login dialog is shown and the listener is
        // skipped. Passing null clears the listener.
        this.onClickCloseListener = onClickCloseListener?.let { listener ->
            { data: StreamerQueueData ->
                if (VisitorModeManager.isVisitorMode()) {
                    ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                } else {
                    listener.invoke(data)
                }
            }
        }
    }

    /**
     * 点击事件
     */
    fun setOnClickBannerListener(onClickBannerListener: ((queueData: StreamerQueueData) -> Unit)? = null) {
        // The same visitor-mode wrap as the close listener, used for every action and go-to click.
        this.onClickBannerListener = onClickBannerListener?.let { listener ->
            { data: StreamerQueueData ->
                if (VisitorModeManager.isVisitorMode()) {
                    ServiceHelper.getServiceProvider(LoginNavigationService::class.java)?.showLoginDialog(null)
                } else {
                    listener.invoke(data)
                }
            }
        }
    }

    /**
     * Stored without wrapping, so it runs even in visitor mode.
     */
    fun setOnAnnualPlanItemResult(onAnnualPlanItemResult: Runnable? = null) {
        this.onAnnualPlanItemResult = onAnnualPlanItemResult
    }
}
