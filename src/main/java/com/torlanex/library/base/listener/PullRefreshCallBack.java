package com.torlanex.library.base.listener;

/** A paged list asks for its next page (pull up) or its first page again (pull down). */
public interface PullRefreshCallBack {
    void callBackPullUpToRefresh(int refresh_status);

    void callBackPullDownToRefresh(int refresh_status);
}
