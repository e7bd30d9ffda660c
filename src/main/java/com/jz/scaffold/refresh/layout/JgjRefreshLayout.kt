/*
 * Drives a single state machine, state, from two sides. Touch handling pulls the content down and
 * moves through the pull states to Refreshing, and a scroll listener on the RecyclerView child
 * starts Loading at the list's end. Every change goes through moveTo, which tells the
 * multi-purpose listener and updates a header bar and a footer bar added over the content. The
 * screen's finish calls bring the state back to None. noMoreData keeps loading off and the end
 * text shown until a refresh or reset clears it.
 */
package com.jz.scaffold.refresh.layout

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.FrameLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.R
import com.jz.scaffold.refresh.layout.constant.RefreshState
import com.jz.scaffold.refresh.layout.interf.IRefreshLayout
import com.jz.scaffold.refresh.layout.listener.OnLoadMoreListener
import com.jz.scaffold.refresh.layout.listener.OnMultiPurposeListener
import com.jz.scaffold.refresh.layout.listener.OnRefreshListener

/**
 * The app's pull-to-refresh layout around one scrolling child (usually a RecyclerView). Pulling
 * the content down from its top past [REFRESH_TRIGGER_DP] starts a refresh; scrolling a
 * RecyclerView to its end loads the next page. The screen ends each with finishRefresh /
 * finishLoadMore (or finishLoadMoreWithNoMoreData at the end of the list).
 */
open class JgjRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), IRefreshLayout {

    private val density = resources.displayMetrics.density
    private val header = makeBar()
    private val footer = makeBar()
    /**
     * Minimum downward drag before a pull takes the touch, so taps and small moves still reach the
     * child.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private var downY = 0f
    /**
     * True once the layout has intercepted a downward drag; onTouchEvent handles touches itself
     * only while it is set.
     */
    private var pulling = false
    private var enableRefresh = true
    private var enableLoadMore = true
    private var noMoreData = false
    private var refreshListener: OnRefreshListener? = null
    private var loadMoreListener: OnLoadMoreListener? = null
    private var multiListener: OnMultiPurposeListener? = null
    private var reboundDuration = 250L
    /**
     * Remembers the list that already has a scroll listener, so the same list is not observed
     * twice.
     */
    private var observedList: RecyclerView? = null

    final override var state: RefreshState = RefreshState.None
        private set

    private fun makeBar() = TextView(context).apply {
        gravity = Gravity.CENTER
        textSize = 13f
        setTextColor(ContextCompat.getColor(context, R.color.scaffold_fg_dark_4))
        visibility = View.GONE
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Bars are added here for layouts inflated from XML and again on attach for layouts built
        // in code; attachBars skips a bar that already has a parent.
        attachBars()
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        if (child is RecyclerView) observe(child)
    }

    private fun attachBars() {
        if (header.parent == null) addView(header, LayoutParams(LayoutParams.MATCH_PARENT, barHeight(), Gravity.TOP))
        if (footer.parent == null) addView(footer, LayoutParams(LayoutParams.MATCH_PARENT, barHeight(), Gravity.BOTTOM))
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        attachBars()
    }

    private fun barHeight() = (BAR_HEIGHT_DP * density).toInt()

    /**
     * The first child that is not a bar, i.e. the scrolling content that gets moved and tested for
     * scrolling.
     */
    private fun content(): View? = (0 until childCount).map { getChildAt(it) }.firstOrNull { it !== header && it !== footer }

    private fun observe(list: RecyclerView) {
        if (observedList === list) return
        observedList = list
        list.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // Only a downward scroll that reaches the bottom starts loading;
                // autoLoadMoreNosense refuses it when not idle, when loading more is off, or after
                // the end of the list.
                if (dy > 0 && !recyclerView.canScrollVertically(1)) autoLoadMoreNosense()
            }
        })
    }

    private fun moveTo(newState: RefreshState) {
        val old = state
        // Repeated states are dropped, so the listener hears only real changes.
        if (old == newState) return
        state = newState
        multiListener?.onStateChanged(this, old, newState)
        when (newState) {
            RefreshState.PullDownToRefresh -> showBar(header, "下拉刷新")
            RefreshState.ReleaseToRefresh -> showBar(header, "释放立即刷新")
            RefreshState.Refreshing -> showBar(header, "正在刷新...")
            RefreshState.Loading -> showBar(footer, "正在加载...")
            // Any resting state hides the header, and keeps the end-of-list text in the footer
            // while noMoreData is set and loading more is on.
            RefreshState.RefreshFinish, RefreshState.LoadFinish, RefreshState.None -> {
                header.visibility = View.GONE
                if (noMoreData && enableLoadMore) showBar(footer, "没有更多数据了") else footer.visibility = View.GONE
            }
        }
    }

    private fun showBar(bar: TextView, text: String) {
        bar.text = text
        bar.visibility = View.VISIBLE
        // Keeps the bar drawn above the content; content() skips the bars, so the new child order
        // does not change which view it finds.
        bar.bringToFront()
    }

    // ---- pull to refresh ----

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downY = ev.y
                pulling = false
            }
            MotionEvent.ACTION_MOVE -> {
                val dy = ev.y - downY
                // Takes the touch stream only for a downward drag past the slop while the content
                // is at its top and the layout is idle.
                if (dy > touchSlop && canPull()) {
                    pulling = true
                    return true
                }
            }
        }
        return super.onInterceptTouchEvent(ev)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!pulling) return super.onTouchEvent(event)
        // The content follows half the finger's distance and never goes above its place. A 300 px
        // drag moves it 150 px, which at density 2 passes the 60 dp threshold (120 px) and so
        // reaches ReleaseToRefresh.
        val offset = ((event.y - downY) / 2f).coerceAtLeast(0f)
        when (event.actionMasked) {
            MotionEvent.ACTION_MOVE -> {
                content()?.translationY = offset
                moveTo(if (offset >= REFRESH_TRIGGER_DP * density) RefreshState.ReleaseToRefresh else RefreshState.PullDownToRefresh)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                pulling = false
                content()?.animate()?.translationY(0f)?.setDuration(reboundDuration)?.start()
                // Releasing beyond the threshold starts a refresh; otherwise the state returns to
                // None while the content slides back.
                if (state == RefreshState.ReleaseToRefresh) startRefresh() else moveTo(RefreshState.None)
            }
        }
        return true
    }

    private fun canPull(): Boolean =
        enableRefresh && state == RefreshState.None && content()?.canScrollVertically(-1) != true

    private fun startRefresh() {
        // A refresh starts the list over, so the end-of-list flag is cleared first.
        noMoreData = false
        moveTo(RefreshState.Refreshing)
        refreshListener?.onRefresh(this)
        multiListener?.onRefresh(this)
    }

    // ---- IRefreshLayout ----

    override fun setEnableRefresh(enable: Boolean) = apply { enableRefresh = enable }

    override fun setEnableLoadMore(enable: Boolean) = apply {
        enableLoadMore = enable
        if (!enable && state == RefreshState.None) footer.visibility = View.GONE
    }

    val isEnableLoadMore: Boolean get() = enableLoadMore

    override fun setOnRefreshListener(listener: OnRefreshListener?) = apply { refreshListener = listener }

    override fun setOnLoadMoreListener(listener: OnLoadMoreListener?) = apply { loadMoreListener = listener }

    override fun setOnMultiPurposeListener(listener: OnMultiPurposeListener?) = apply { multiListener = listener }

    fun setReboundDuration(duration: Int) = apply { reboundDuration = duration.toLong() }

    override fun autoRefresh(): Boolean {
        // Refuses while a refresh or load is already running.
        if (!enableRefresh || state.isOpening) return false
        startRefresh()
        return true
    }

    /**
     * Loads the next page without the user pulling: only when idle, loading more is on and the
     * list is not at its end. Returns whether it started.
     */
    fun autoLoadMoreNosense(): Boolean {
        if (noMoreData) return false
        return forceAutoLoadMoreNosense()
    }

    /** As [autoLoadMoreNosense], even after the end of the list was reported. */
    fun forceAutoLoadMoreNosense(): Boolean {
        // Needs the layout fully idle, so a pull in progress also blocks loading.
        if (!enableLoadMore || state != RefreshState.None) return false
        noMoreData = false
        moveTo(RefreshState.Loading)
        loadMoreListener?.onLoadMore(this)
        multiListener?.onLoadMore(this)
        return true
    }

    override fun finishRefresh() = apply {
        if (state == RefreshState.Refreshing) {
            // Passing through RefreshFinish lets the listener see both steps; a call when not
            // refreshing does nothing.
            moveTo(RefreshState.RefreshFinish)
            moveTo(RefreshState.None)
        }
    }

    override fun finishLoadMore() = finishLoadMore(true)

    override fun finishLoadMore(success: Boolean) = apply {
        if (state == RefreshState.Loading) {
            moveTo(RefreshState.LoadFinish)
            moveTo(RefreshState.None)
        }
    }

    override fun finishLoadMoreWithNoMoreData() = apply {
        // Set before moving to None so that step already shows the end text; the explicit showBar
        // covers a layout that was already None, where moveTo does nothing.
        noMoreData = true
        if (state == RefreshState.Loading) moveTo(RefreshState.LoadFinish)
        moveTo(RefreshState.None)
        if (enableLoadMore) showBar(footer, "没有更多数据了")
    }

    override fun setNoMoreData(noMoreData: Boolean) = apply {
        this.noMoreData = noMoreData
        // While busy only the flag changes; the footer is updated at the next move to a resting
        // state.
        if (state == RefreshState.None) {
            if (noMoreData && enableLoadMore) showBar(footer, "没有更多数据了") else footer.visibility = View.GONE
        }
    }

    override fun resetNoMoreData() = setNoMoreData(false)

    companion object {
        private const val BAR_HEIGHT_DP = 40
        private const val REFRESH_TRIGGER_DP = 60
    }

    /**
     * Whether a list too short to fill the layout loads its next page by itself. Loading follows
     * scrolling to the end here, which a short list cannot do, so it never does either way.
     */
    fun setEnableLoadMoreWhenContentNotFull(enable: Boolean) = apply { }
}
