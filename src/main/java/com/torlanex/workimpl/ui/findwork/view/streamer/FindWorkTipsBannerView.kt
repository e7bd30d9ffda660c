/*
 * Keeps four tip views stacked in one vertical layout and shows one of them for the current queue
 * item, or none. showBanner stores the item and picks the view by its rank. closeBanner hides them
 * all and clears queueData, so a non-null queueData means a tip is on screen. Each child's close
 * and action taps go through two listener fields the page sets. The browse timer runs only after
 * startSlideForBrowseRecruitTipsTimer and pauses on close, on hide, or on ON_STOP if the host
 * registers this view as an observer.
 */
package com.torlanex.workimpl.ui.findwork.view.streamer

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.torlanex.workimpl.ui.view.BaseTipsBannerView
import com.torlanex.workimpl.util.worklist.WorkTipsBannerUtil
import com.jz.common.utils.streamerqueue.StreamerQueueData

/**
 * The find-work home's tip banner: shows the tip [WorkTipsBannerUtil] hands it, one at a time (the
 * browse-recruitment task, the GPS tip, the invite tip, else the tip's text with a go button).
 * Closing or tapping goes to the page's listeners; the browse task's timer runs while the list
 * slides and pauses when the page stops or is hidden.
 */
class FindWorkTipsBannerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs), LifecycleEventObserver {

    private val browseRecruitView = BrowseRecruitTipsView(context)
    private val gpsNotOpenView = GpsNotOpenTipsView(context)
    private val inviteFriendView = InviteFriendGetBeanView(context)
    private val textTipsView = BaseTipsBannerView(context)
    /**
     * Views are added, shown and hidden only through this list, so a new tip view must be listed
     * here to be hidden when another shows.
     */
    private val allViews = listOf<View>(browseRecruitView, gpsNotOpenView, inviteFriendView, textTipsView)

    private var onClickCloseListener: (() -> Unit)? = null
    private var onClickBannerListener: (() -> Unit)? = null

    var queueData: StreamerQueueData? = null
        private set

    init {
        orientation = VERTICAL
        allViews.forEach {
            it.visibility = GONE
            addView(it, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        }
        visibility = GONE
        // These lambdas read the listener fields at tap time, so the page may set its listeners
        // after construction; with none set, a tap does nothing.
        val close = { onClickCloseListener?.invoke(); Unit }
        val click = { onClickBannerListener?.invoke(); Unit }
        browseRecruitView.setOnClickCloseListener(close)
        // A finished timer only asks the util to drop the tip from its queue; this view stays as
        // it is.
        browseRecruitView.setOnTimerFinishListener {
            WorkTipsBannerUtil.getInstance().removeBrowseRecruitTipsStreamer()
        }
        gpsNotOpenView.setOnClickCloseListener(close)
        gpsNotOpenView.setOnClickOpenListener(click)
        gpsNotOpenView.setOnGpsIsOpenListener { WorkTipsBannerUtil.getInstance().removeGpsNotOpenTipsStreamer() }
        inviteFriendView.setOnClickCloseListener(close)
        inviteFriendView.setOnClickGoLookListener(click)
        textTipsView.setOnClickCloseListener(close)
        textTipsView.setOnClickGoListener(click)
    }

    fun setOnClickCloseListener(listener: () -> Unit) {
        onClickCloseListener = listener
    }

    fun setOnClickBannerListener(listener: () -> Unit) {
        onClickBannerListener = listener
    }

    fun showBanner(data: StreamerQueueData) {
        queueData = data
        // Any rank other than these three uses the text view: REAL_NAME_AUTH gets 去认证, every other
        // rank gets 去看看.
        val shown = when (data.rank) {
            WorkTipsBannerUtil.BROWSE_RECRUIT_INFO -> browseRecruitView
            WorkTipsBannerUtil.GPS_NOT_OPEN_TIPS -> gpsNotOpenView
            WorkTipsBannerUtil.INVITE_FRIEND -> inviteFriendView
            else -> textTipsView.also {
                it.setContent(data.content)
                it.setGoContent(if (data.rank == WorkTipsBannerUtil.REAL_NAME_AUTH) "去认证" else "去看看")
            }
        }
        // Identity check, so exactly the chosen view is visible and any earlier tip is hidden.
        allViews.forEach { it.visibility = if (it === shown) VISIBLE else GONE }
        visibility = VISIBLE
    }

    fun closeBanner() {
        // Pausing first keeps the browse task from counting while no tip is on screen.
        browseRecruitView.pauseTimer()
        allViews.forEach { it.visibility = GONE }
        queueData = null
        visibility = GONE
    }

    /** The list slid: the browse task counts while its tip shows. */
    fun startSlideForBrowseRecruitTipsTimer() {
        // Other tips have no timer, so a slide while they show does nothing.
        if (browseRecruitView.visibility == VISIBLE) browseRecruitView.startTimer()
    }

    fun onParentFragmentHidden() {
        browseRecruitView.pauseTimer()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        // Only a stop pauses; nothing restarts the timer on resume, only the next list slide does.
        if (event == Lifecycle.Event.ON_STOP) browseRecruitView.pauseTimer()
    }
}
