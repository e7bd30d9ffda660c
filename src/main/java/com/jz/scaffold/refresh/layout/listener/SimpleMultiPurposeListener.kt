/*
 * Declares the refresh layout's callbacks: one each for refresh and load-more, a combined
 * interface that also reports every state change, and an open no-op implementation so a subclass
 * overrides only the callbacks it needs.
 */
package com.jz.scaffold.refresh.layout.listener

import com.jz.scaffold.refresh.layout.constant.RefreshState
import com.jz.scaffold.refresh.layout.interf.IRefreshLayout

fun interface OnRefreshListener {
    fun onRefresh(refreshLayout: IRefreshLayout)
}

fun interface OnLoadMoreListener {
    fun onLoadMore(refreshLayout: IRefreshLayout)
}

/** Every event of a refresh layout in one listener. */
interface OnMultiPurposeListener : OnRefreshListener, OnLoadMoreListener {
    /**
     * Called with the old and new state on each change; the layout makes no call when the two
     * would be equal.
     */
    fun onStateChanged(refreshLayout: IRefreshLayout, oldState: RefreshState, newState: RefreshState)
}

/** An OnMultiPurposeListener whose callbacks do nothing until overridden. */
open class SimpleMultiPurposeListener : OnMultiPurposeListener {
    override fun onStateChanged(refreshLayout: IRefreshLayout, oldState: RefreshState, newState: RefreshState) {}
    override fun onRefresh(refreshLayout: IRefreshLayout) {}
    override fun onLoadMore(refreshLayout: IRefreshLayout) {}
}
