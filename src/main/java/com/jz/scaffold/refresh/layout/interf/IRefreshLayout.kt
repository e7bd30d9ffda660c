package com.jz.scaffold.refresh.layout.interf

import com.jz.scaffold.refresh.layout.constant.RefreshState
import com.jz.scaffold.refresh.layout.listener.OnLoadMoreListener
import com.jz.scaffold.refresh.layout.listener.OnMultiPurposeListener
import com.jz.scaffold.refresh.layout.listener.OnRefreshListener

/** A pull-to-refresh list layout, as its screen drives it. */
interface IRefreshLayout {
    val state: RefreshState

    fun setEnableRefresh(enable: Boolean): IRefreshLayout
    fun setEnableLoadMore(enable: Boolean): IRefreshLayout
    fun setOnRefreshListener(listener: OnRefreshListener?): IRefreshLayout
    fun setOnLoadMoreListener(listener: OnLoadMoreListener?): IRefreshLayout
    fun setOnMultiPurposeListener(listener: OnMultiPurposeListener?): IRefreshLayout

    /** Starts a refresh as if pulled; false when one cannot start now. */
    fun autoRefresh(): Boolean
    fun finishRefresh(): IRefreshLayout
    fun finishLoadMore(): IRefreshLayout
    fun finishLoadMore(success: Boolean): IRefreshLayout
    /** Ends loading and says the list has no more pages (load-more stops until reset). */
    fun finishLoadMoreWithNoMoreData(): IRefreshLayout
    fun setNoMoreData(noMoreData: Boolean): IRefreshLayout
    fun resetNoMoreData(): IRefreshLayout
}
