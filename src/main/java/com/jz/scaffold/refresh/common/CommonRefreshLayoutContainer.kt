package com.jz.scaffold.refresh.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.annotation.LayoutRes
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.refresh.layout.JgjRefreshLayout
import com.jz.scaffold.refresh.layout.interf.IRefreshLayout
import com.jz.scaffold.refresh.layout.listener.OnLoadMoreListener
import com.jz.scaffold.refresh.layout.listener.OnRefreshListener

/**
 * A paged list in one view: a refresh layout around a vertical RecyclerView, and an empty view
 * shown instead of the list while it has no items. The screen asks for pages from its refresh and
 * load-more listeners and hands each page to [setData]; an empty page after a load-more means the
 * end of the list.
 */
class CommonRefreshLayoutContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val refreshLayout: JgjRefreshLayout = JgjRefreshLayout(context)
    val recyclerView: RecyclerView = RecyclerView(context)
    private val emptyContainer = FrameLayout(context)
    private var adapter: CommonRefreshAdapter<*, *>? = null
    private val refreshListeners = mutableListOf<(IRefreshLayout) -> Unit>()
    private val loadMoreListeners = mutableListOf<(IRefreshLayout) -> Unit>()

    init {
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.overScrollMode = View.OVER_SCROLL_NEVER
        refreshLayout.addView(recyclerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(refreshLayout, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        emptyContainer.visibility = View.GONE
        addView(emptyContainer, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        refreshLayout.setOnRefreshListener(OnRefreshListener { layout ->
            refreshLayout.resetNoMoreData()
            refreshListeners.forEach { it(layout) }
        })
        refreshLayout.setOnLoadMoreListener(OnLoadMoreListener { layout -> loadMoreListeners.forEach { it(layout) } })
    }

    fun bindAdapter(adapter: CommonRefreshAdapter<*, *>?) {
        this.adapter = adapter
        recyclerView.adapter = adapter
    }

    fun addOnRefreshListener(listener: (IRefreshLayout) -> Unit) {
        refreshListeners.add(listener)
    }

    fun addOnLoadMoreListener(listener: (IRefreshLayout) -> Unit) {
        loadMoreListeners.add(listener)
    }

    /** Starts a refresh as if the user pulled (the refresh listeners ask for the first page). */
    fun autoRequestData() {
        if (!refreshLayout.autoRefresh()) {
            refreshLayout.resetNoMoreData()
            refreshListeners.forEach { it(refreshLayout) }
        }
    }

    /**
     * Shows a page: the first page ([isRefresh]) replaces the list, a later one is appended. An
     * empty later page ends loading (no more data); an empty first page shows the empty view.
     */
    fun <T> setData(list: List<T>?, isRefresh: Boolean) {
        @Suppress("UNCHECKED_CAST")
        val a = adapter as? CommonRefreshAdapter<T, *>
        if (isRefresh) {
            a?.setRefreshData(list)
            refreshLayout.finishRefresh()
        } else {
            a?.addLoadMoreData(list)
            if (list.isNullOrEmpty()) refreshLayout.finishLoadMoreWithNoMoreData() else refreshLayout.finishLoadMore()
        }
        updateEmptyView()
    }

    fun setRefreshData(list: List<Any?>?) = setData(list, true)

    /** The view shown while the list is empty (inflated from [layoutRes]). */
    fun setEmptyView(@LayoutRes layoutRes: Int) {
        emptyContainer.removeAllViews()
        LayoutInflater.from(context).inflate(layoutRes, emptyContainer, true)
    }

    fun setEmptyView(view: View) {
        emptyContainer.removeAllViews()
        (view.parent as? ViewGroup)?.removeView(view)
        emptyContainer.addView(view)
    }

    fun showEmptyView() {
        emptyContainer.visibility = View.VISIBLE
    }

    fun hideEmptyView() {
        emptyContainer.visibility = View.GONE
    }

    private fun updateEmptyView() {
        if ((adapter?.itemCount ?: 0) == 0 && emptyContainer.childCount > 0) showEmptyView() else hideEmptyView()
    }

    /** A view-binding list adapter (its own empty view and pages; [setData] does not fill it). */
    fun bindAdapter(adapter: com.jz.scaffold.adapter.CommonViewBindingAdapter<*, *>?) {
        this.adapter = null
        recyclerView.adapter = adapter
    }
}
