/*
 * Feeds an ExposureManager from a RecyclerView: item attach and detach, the direction of a drag's
 * first vertical movement and the end of each scroll. When an AppBarLayout is found beside the
 * list, its offsets and the layout sizes of the bar, the list and their shared container are fed
 * as well. getFirstItem and getLastItem return the holders at the list's visible edges.
 */
package com.daltato.pointer.exposure

import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.appbar.AppBarLayout

/** Wires a RecyclerView (and the AppBarLayout above it, if any) to an ExposureManager. */
internal object RecyclerViewUtils {

    /**
     * Attach and detach of items, and the end of each scroll. The first movement of a drag checks
     * the item about to come in from the side the list moves towards.
     */
    fun bindScrollListener(recyclerView: RecyclerView, manager: ExposureManager) {
        recyclerView.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
            override fun onChildViewAttachedToWindow(view: View) {
                manager.attachView(recyclerView.getChildViewHolder(view) ?: return)
            }

            override fun onChildViewDetachedFromWindow(view: View) {
                manager.detachedView(recyclerView.getChildViewHolder(view) ?: return)
            }
        })
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            // Starts at -1 and then keeps the sign of the latest vertical dy, so the idle upload
            // sees the most recent direction. For example, dy=12 gives 1 and dy=-5 gives 0. It is
            // not reset to -1 afterwards.
            private var direction = -1
            private var first = true

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                // A purely horizontal or empty scroll leaves both direction and first unchanged.
                if (dy == 0) return
                direction = if (dy > 0) 1 else 0
                // first is set back to true at each idle, so this check runs once per scroll
                // gesture, on its first vertical movement.
                if (first) {
                    first = false
                    manager.checkItemVisibleOnFirstScroll(direction)
                }
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // Dragging and settling states are passed over; only idle counts as the end of a
                // scroll.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    manager.uploadOnFinishScroll(direction)
                    first = true
                }
            }
        })
    }

    /**
     * When an AppBarLayout sits beside the list in a common parent, its offsets and the list's and
     * parent's bounds feed the manager; returns false when there is none.
     */
    fun bindAppBarIfNeed(recyclerView: RecyclerView, manager: ExposureManager): Boolean {
        // Climbs from the list one level at a time, searching each parent's other children for an
        // AppBarLayout. The bar must therefore be a sibling of the list or of one of its
        // ancestors. When it is found, parent is left pointing at that shared container.
        var child: View = recyclerView
        var parent = recyclerView.parent as? ViewGroup
        var appBar: AppBarLayout? = null
        while (parent != null && appBar == null) {
            appBar = findAppBar(parent, child)
            if (appBar == null) {
                child = parent
                parent = parent.parent as? ViewGroup
            }
        }
        val bar = appBar ?: return false
        val container = parent ?: return false
        // Every offset change reaches the manager through both calls, with onAppBarOffset called
        // first.
        bar.addOnOffsetChangedListener(AppBarLayout.OnOffsetChangedListener { _, offset ->
            manager.onAppBarOffset(offset)
            manager.uploadOnAppBarOffset(offset)
        })
        // bottom minus the view's top is the bar's laid-out height; for example, top 0 and bottom
        // 180 give 180.
        bar.addOnLayoutChangeListener { v, _, _, _, bottom, _, _, _, _ -> manager.appBarLayoutFinish(bottom - v.top) }
        recyclerView.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ ->
            val rv = Rect()
            val pv = Rect()
            v.getGlobalVisibleRect(rv)
            container.getGlobalVisibleRect(pv)
            // Both rects are in screen coordinates, so subtracting the container's top gives the
            // list's span inside it. For example, a list top of 300, a container top of 100 and a
            // height of 1200 give 200 and 1400.
            manager.recyclerViewLayoutFinish(rv.top - pv.top, rv.top - pv.top + v.height)
        }
        container.addOnLayoutChangeListener { v, _, _, _, _, _, _, _, _ -> manager.viewGroupLayoutFinish(v.height) }
        return true
    }

    /**
     * skip is the child on the path up, which is the list or an ancestor of it. The first
     * AppBarLayout in child order is returned.
     */
    private fun findAppBar(parent: ViewGroup, skip: View): AppBarLayout? {
        for (i in 0 until parent.childCount) {
            val c = parent.getChildAt(i)
            if (c !== skip && c is AppBarLayout) return c
        }
        return null
    }

    fun getFirstItem(recyclerView: RecyclerView): RecyclerView.ViewHolder? {
        val lm = recyclerView.layoutManager as? LinearLayoutManager
        // A position comes only from a LinearLayoutManager (or a subclass). Other managers, or
        // NO_POSITION, fall back to the first attached child.
        val position = lm?.findFirstVisibleItemPosition() ?: RecyclerView.NO_POSITION
        // A null holder found here is returned as it is; the child fallback runs only for
        // NO_POSITION.
        if (position != RecyclerView.NO_POSITION) return recyclerView.findViewHolderForAdapterPosition(position)
        val view = recyclerView.getChildAt(0) ?: return null
        return recyclerView.getChildViewHolder(view)
    }

    fun getLastItem(recyclerView: RecyclerView): RecyclerView.ViewHolder? {
        val lm = recyclerView.layoutManager as? LinearLayoutManager
        val position = lm?.findLastVisibleItemPosition() ?: RecyclerView.NO_POSITION
        if (position != RecyclerView.NO_POSITION) return recyclerView.findViewHolderForAdapterPosition(position)
        // With no children the index is -1, getChildAt returns null, and so does this method.
        val view = recyclerView.getChildAt(recyclerView.childCount - 1) ?: return null
        return recyclerView.getChildViewHolder(view)
    }
}
