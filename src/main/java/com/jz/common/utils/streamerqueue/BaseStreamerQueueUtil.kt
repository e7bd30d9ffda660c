package com.jz.common.utils.streamerqueue

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

/**
 * The tips queue of a list page's top banner ("streamer"): tips wait ordered by their rank (group,
 * then order within it; one tip per rank) and the first one is shown. A tip whose condition is met
 * leaves the queue ([checkStreamerTaskComplete], asked before showing and whenever the page comes
 * back); closing the shown tip shows the next; an empty queue hides the banner.
 */
open class BaseStreamerQueueUtil : LifecycleEventObserver {

    /** The page (fragment) the queue belongs to. */
    var parentFragmentHashCode: Int = 0

    private val streamerQueue = mutableListOf<StreamerQueueData>()

    /** The tip on the banner now, if any. */
    var showingStreamer: StreamerQueueData? = null
        private set

    private var showBanner: ((StreamerQueueData) -> Unit)? = null
    private var closeBanner: (() -> Unit)? = null
    private var queueEmpty: (() -> Unit)? = null

    private var parentHidden = false

    fun addStreamerListener(showBanner: (StreamerQueueData) -> Unit, closeBanner: () -> Unit, queueEmpty: () -> Unit) {
        this.showBanner = showBanner
        this.closeBanner = closeBanner
        this.queueEmpty = queueEmpty
    }

    /** Adds [data] unless a tip of its rank waits already; a tip ranked before the shown one takes its place. */
    fun enqueueStreamer(data: StreamerQueueData) {
        if (isContainsAssignType(data.rank)) return
        streamerQueue.add(data)
        streamerQueue.sortWith(compareBy({ it.rank.first }, { it.rank.second }))
        val showing = showingStreamer
        if (showing != null && streamerQueue.first() === data) showFirst()
    }

    /** Removes the tip of [rank]; when it was on the banner, the next one is shown. */
    fun dequeueStreamer(rank: Pair<Int, Int>) {
        val removed = streamerQueue.removeAll { it.rank == rank }
        if (removed && showingStreamer?.rank == rank) {
            showingStreamer = null
            closeBanner?.invoke()
            showFirst()
        }
    }

    fun isContainsAssignType(rank: Pair<Int, Int>): Boolean = streamerQueue.any { it.rank == rank }

    /** Drops the tips whose condition is met, then shows the first one left. */
    fun startShowStreamer() {
        checkStreamerTaskComplete()
        if (!parentHidden) showFirst()
    }

    /** Drops the tips whose condition has been met since they were queued (each queue knows its own). */
    open fun checkStreamerTaskComplete() {}

    open fun clearStreamerQueue() {
        streamerQueue.clear()
        showingStreamer = null
    }

    /** The user closed the shown tip ([switchType] says how): it leaves the queue and the next shows. */
    open fun onStreamerClose(switchType: Int) {
        showingStreamer?.let { dequeueStreamer(it.rank) }
    }

    /** The user tapped the shown tip; it stays until its condition is met. */
    open fun onStreamerClick() {}

    /** The page was hidden (true) or shown again: shown again, the queue is checked and shown anew. */
    fun onParentFragmentChanged(hidden: Boolean) {
        parentHidden = hidden
        if (!hidden) startShowStreamer()
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_RESUME -> if (!parentHidden && showingStreamer != null) startShowStreamer()
            Lifecycle.Event.ON_DESTROY -> {
                showBanner = null
                closeBanner = null
                queueEmpty = null
            }
            else -> {}
        }
    }

    private fun showFirst() {
        val first = streamerQueue.firstOrNull()
        showingStreamer = first
        if (first == null) queueEmpty?.invoke() else showBanner?.invoke(first)
    }

    /** How many tips wait (the shown one included). */
    fun getStreamerQueueSize(): Int = streamerQueue.size

    /** Whether the page in front may use the location (GPS on and permitted); false without a page. */
    protected fun isHaveGpsPermission(): Boolean {
        val activity = com.jz.common.AppGlobal.instance.getTopActivityOfStack() ?: return false
        return com.jz.basic.tools.permissionx.XPermissionUtils.getInstance().isHaveGpsPermission(activity)
    }
}
