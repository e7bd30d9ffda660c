package com.jz.scaffold.refresh.layout.constant

/** Where a refresh layout is: idle, being pulled, refreshing, loading the next page. */
enum class RefreshState {
    None,
    PullDownToRefresh,
    ReleaseToRefresh,
    Refreshing,
    RefreshFinish,
    Loading,
    LoadFinish;

    val isOpening: Boolean get() = this == Refreshing || this == Loading
}
