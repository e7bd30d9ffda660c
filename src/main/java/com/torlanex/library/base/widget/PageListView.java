package com.torlanex.library.base.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.torlanex.library.base.listener.PullRefreshCallBack;

import java.util.List;

/**
 * A list of pages: a pull down (on the given refresh layout) asks for page 1 again, reaching the last row asks
 * for the next page while the last one came full ({@link #PAGE_SIZE} rows).
 */
public class PageListView extends ListView {
    public static final int PAGE_SIZE = 20;
    public static final int PULL_DOWN = 1;
    public static final int PULL_UP = 2;

    private SwipeRefreshLayout refreshView;
    private PullRefreshCallBack callBack;
    private int pageNum = 1;
    private boolean loading;
    private boolean hasMore;

    public PageListView(Context context) {
        this(context, null);
    }

    public PageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (hasMore && !loading && callBack != null && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loading = true;
                    pageNum++;
                    callBack.callBackPullUpToRefresh(PULL_UP);
                }
            }
        });
    }

    public void setPullDownToRefreshView(SwipeRefreshLayout refreshView) {
        this.refreshView = refreshView;
        refreshView.setOnRefreshListener(this::refreshFirstPage);
    }

    public void setPullRefreshCallBack(PullRefreshCallBack callBack) {
        this.callBack = callBack;
    }

    /** Shows the refreshing spinner and asks for page 1. */
    public void autoRefresh() {
        if (refreshView != null) {
            refreshView.setRefreshing(true);
        }
        refreshFirstPage();
    }

    private void refreshFirstPage() {
        pageNum = 1;
        loading = true;
        if (callBack != null) {
            callBack.callBackPullDownToRefresh(PULL_DOWN);
        }
    }

    public int getPageNum() {
        return pageNum;
    }

    /** The rows of the page just asked for: the spinner stops, and a full page lets the next one be asked. */
    public void loadDataFinish(List<?> list) {
        loading = false;
        hasMore = list != null && list.size() >= PAGE_SIZE;
        if (refreshView != null) {
            refreshView.setRefreshing(false);
        }
    }
}
