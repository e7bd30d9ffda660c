// Stand-in for com.bytedance.applog.tracker.Tracker of the Volcengine AppLog SDK, whose calls the
// SDK's build plugin writes into listeners and page callbacks. Clicks go to the AppLog stand-in as
// auto-tracked click events; loadUrl still loads the page; the page callbacks need nothing here.
package com.bytedance.applog.tracker;

import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AdapterView;

import androidx.fragment.app.Fragment;

import com.bytedance.applog.AppLog;

public final class Tracker {
    private Tracker() {
    }

    public static void onClick(View view) {
        AppLog.trackClick(view);
    }

    public static void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        AppLog.trackClick(view);
    }

    public static void onFocusChange(View view, boolean hasFocus) {
    }

    public static void onResume(Fragment fragment) {
    }

    public static void onPause(Fragment fragment) {
    }

    public static void onHiddenChanged(Fragment fragment, boolean hidden) {
    }

    public static void setUserVisibleHint(Fragment fragment, boolean isVisibleToUser) {
    }

    public static void dispatchTouchEvent(MotionEvent event) {
    }

    public static void onProgressChanged(WebChromeClient client, WebView view, int newProgress) {
    }

    public static void loadUrl(WebView webView, String url) {
        if (webView != null) {
            webView.loadUrl(url);
        }
    }
}
