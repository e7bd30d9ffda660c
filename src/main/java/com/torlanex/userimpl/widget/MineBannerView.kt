/*
 * Shows one adapter page at a time. showPage removes the old view, wraps the position, creates the
 * page through the adapter, wires its click and reports it, then reschedules the roll. The roll
 * Runnable posted on this view advances one page while playing is set. resume and pause toggle
 * playing, and scheduleRoll posts the roll only with a positive playDelay and at least two pages.
 */
package com.torlanex.userimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * A banner carousel: shows one page of its [Adapter] at a time and, after [resume], moves to the
 * next page every [playDelay] ms (no rolling while [playDelay] is 0 or there is one page). Page
 * changes and clicks are reported with the page's position.
 */
class MineBannerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    /** Makes the view of each page. */
    abstract class Adapter {
        /**
         * setAdapter sets this to the view's restart at page 0 and clears it when another adapter
         * replaces this one. While it is null, notifyDataSetChanged does nothing.
         */
        internal var observer: (() -> Unit)? = null

        abstract fun getCount(): Int

        abstract fun createPageView(parent: MineBannerView, position: Int): View

        fun notifyDataSetChanged() {
            observer?.invoke()
        }
    }

    /**
     * The JVM setter is renamed because the generated setPlayDelay would clash with the function
     * below. A new delay takes effect at the next scheduleRoll.
     */
    @set:JvmName("assignPlayDelay")
    var playDelay: Int = 0

    fun setPlayDelay(delay: Int) {
        playDelay = delay
    }
    var currentPosition: Int = 0
        private set

    private var adapter: Adapter? = null
    private var onBannerClick: ((Int) -> Unit)? = null
    private var onPage: ((Int) -> Unit)? = null
    private var playing = false
    private val roll = Runnable { if (playing) showPage(currentPosition + 1) }

    fun setAdapter(adapter: Adapter) {
        this.adapter?.observer = null
        this.adapter = adapter
        adapter.observer = { showPage(0) }
        showPage(0)
    }

    fun setOnBannerClickListener(listener: (position: Int) -> Unit) {
        onBannerClick = listener
    }

    fun setOnPageListener(listener: (position: Int) -> Unit) {
        onPage = listener
    }

    fun resume() {
        playing = true
        scheduleRoll()
    }

    fun pause() {
        playing = false
        removeCallbacks(roll)
    }

    private fun showPage(position: Int) {
        val count = adapter?.getCount() ?: 0
        removeAllViews()
        removeCallbacks(roll)
        if (count <= 0) {
            currentPosition = 0
            return
        }
        // Wraps any integer into 0..count-1, negatives too. With 3 pages, 3 gives 0 and -1 gives
        // ((-1 % 3) + 3) % 3 = 2.
        currentPosition = ((position % count) + count) % count
        val page = adapter!!.createPageView(this, currentPosition)
        val shown = currentPosition
        page.setOnClickListener { onBannerClick?.invoke(shown) }
        addView(page, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        onPage?.invoke(currentPosition)
        scheduleRoll()
    }

    private fun scheduleRoll() {
        removeCallbacks(roll)
        if (playing && playDelay > 0 && (adapter?.getCount() ?: 0) > 1) postDelayed(roll, playDelay.toLong())
    }

    override fun onDetachedFromWindow() {
        // playing stays true here, so rolling starts again only at the next resume or page change.
        removeCallbacks(roll)
        super.onDetachedFromWindow()
    }
}
