/*
 * Keeps ready-made BridgeX5WebView instances so pages open without building a web view on demand.
 * Two unsynchronized lists hold the state: webViewPool holds blank or recycled views tracked by an
 * in-use flag, and preWebViewPool holds views already loading a given URL. getWebView prefers a
 * URL match, then an idle pooled view, then a new one, and afterwards schedules another blank view
 * and trims the pre-load list. recycleWebView returns a view to idle. Each view wraps the
 * application context in a MutableContextWrapper so it can point at an activity while in use.
 */
package com.jz.common.webview.utils

import android.app.Activity
import android.content.Context
import android.content.MutableContextWrapper
import android.os.Looper
import com.jz.basic.log.LogProxy
import com.jz.common.webview.x5.BridgeX5WebView
import java.util.ArrayList

object WebViewPool {
    private const val TAG = "WebViewPool"

    private var webViewPool: ArrayList<WebViewWrap> = arrayListOf()
    private var preWebViewPool: ArrayList<WebViewWrap> = arrayListOf()

    fun init(context: Context) {
        buildPreWebView(context)
    }

    fun getWebView(activity: Activity, url: String?): BridgeX5WebView {
        // 获取当前时间
        val startTime = System.currentTimeMillis()
        val checkWebView = checkWebView(activity, url)
        // A view with a non-empty initUrl is moved into webViewPool so recycleWebView can find it.
        // It is also dropped from the pre-load list so the same view is not matched again.
        if (!checkWebView.webView.initUrl.isNullOrEmpty()) {
            webViewPool.add(checkWebView)
            if (preWebViewPool.contains(checkWebView)) {
                preWebViewPool.remove(checkWebView)
            }
        }
        checkWebView.setInUse(true)
        val context = checkWebView.webView.context
        (context as MutableContextWrapper).baseContext = activity
        buildPreWebView(activity)
        clearPrePool()
        val endTime = System.currentTimeMillis()
        LogProxy.instance().d(TAG, "Get WebView Cast:" + (endTime - startTime) + "ms")
        return checkWebView.webView
    }

    fun existCacheWebView(): Boolean {
        return (webViewPool.isNotEmpty() || preWebViewPool.isNotEmpty())
    }

    /**
     *  回收webview
     */
    fun recycleWebView(webView: BridgeX5WebView) {
        for (webViewWrap in webViewPool) {
            if (webViewWrap.webView == webView) {
                if (webViewWrap.getInUse()) {
                    val context = webView.context
                    (context as MutableContextWrapper).baseContext = webView.context.applicationContext
                    //清空数据
                    webView.release()
                    webViewWrap.setInUse(false)
                    LogProxy.instance().d(TAG, "recycleWebView $webViewWrap")
                }

            }
        }
        clearPool()
    }

    /**
     * 清理空闲的recycle
     */
    private fun clearPrePool() {
        // Every idle entry except the last in list order is destroyed: with idle entries A, B and
        // C, the sublist covers A and B, and only C stays.
        val removePreWebViewPool = preWebViewPool.filter { !it.getInUse()}
        if (removePreWebViewPool.size > 1) {
            val removePreWebViews = removePreWebViewPool.subList(0, removePreWebViewPool.size - 1)
            removePreWebViews.forEach { webViewWrap ->
                webViewWrap.webView.removeAllViews()
                webViewWrap.webView.destroy()
            }
            preWebViewPool.removeAll(removePreWebViews.toSet())
            // 建议垃圾回收
            System.gc()
            LogProxy.instance().d(TAG, "clearPrePool-exist: $preWebViewPool")
        }
    }

    private fun clearPool() {
        val removeWebViewPool = webViewPool.filter { !it.getInUse()}
        // Requiring more than one idle view keeps at least one idle view for reuse, and in-use
        // views are never touched.
        if (removeWebViewPool.size > 1) {
            val removeWebViews = removeWebViewPool.subList(0, removeWebViewPool.size - 1)
            removeWebViews.forEach { webViewWrap ->
                webViewWrap.webView.removeAllViews()
                webViewWrap.webView.destroy()
            }
            webViewPool.removeAll(removeWebViews.toSet())
            // 建议垃圾回收
            System.gc()
            LogProxy.instance().d(TAG, "clearPool-exist: $webViewPool")
        }
    }

    /**
     * 生成WebView
     */
    private fun buildPreWebView(context: Context) {
        // Creation waits until this thread's message queue next goes idle, so the calling thread
        // needs a Looper. Returning false removes the handler after one run.
        Looper.myQueue().addIdleHandler {
            val startTime = System.currentTimeMillis()
            val webViewWrap = BridgeX5WebView(MutableContextWrapper(context.applicationContext)).run {
                loadEmpty()
                WebViewWrap(this, false)
            }
            webViewPool.add(webViewWrap)
            val endTime = System.currentTimeMillis()
            LogProxy.instance().d(TAG, "buildPreWebView end cast:" + (endTime - startTime) + " webView:"+webViewWrap)
            false
        }

    }


    /**
     * 生成WebView
     */
    fun buildPreUrlWebView(context: Context, url: String) {
        val urlEntity = preWebViewPool.find { it.webView.initUrl == url}
        if (urlEntity != null) {
            return
        }
        // All but the newest pre-load entry are destroyed before the new view is added, so [A, B,
        // C] becomes [C] and then [C, D].
        if (preWebViewPool.size > 1) {
            val removeWebViews = preWebViewPool.subList(0, preWebViewPool.size - 1)
            removeWebViews.forEach { webViewWrap ->
                webViewWrap.webView.removeAllViews()
                webViewWrap.webView.destroy()
            }
            preWebViewPool.removeAll(removeWebViews.toSet())
        }

        val webViewWrap = BridgeX5WebView(MutableContextWrapper(context.applicationContext)).run {
            loadH5Url(url)
            WebViewWrap(this, false)
        }
        preWebViewPool.add(webViewWrap)
        LogProxy.instance().d(TAG, "buildPreUrlWebView $webViewWrap")
    }

    private fun buildWebView(context: Context): WebViewWrap {
        val webViewWrap = BridgeX5WebView(MutableContextWrapper(context.applicationContext)).run {
            // No page is loaded here; this path runs only when neither list had a usable view, and
            // the new view goes straight into webViewPool.
            WebViewWrap(this, false)
        }
        webViewPool.add(webViewWrap)
        LogProxy.instance().d(TAG, "buildWebView $webViewWrap")
        return webViewWrap
    }


    private fun checkWebView(context: Context, url: String?): WebViewWrap {
        preWebViewPool.reversed().forEach { item ->
            LogProxy.instance().d(TAG, "PrePool item:" + item.webView.initUrl)
            // Pre-load entries are matched by URL alone, newest first, without checking the in-use
            // flag. The general pool is then searched newest first for any idle view.
            if (item.webView.initUrl == url) {
                LogProxy.instance().d(TAG, "Find WebView In PrePool $item")
                return item
            }
        }
        webViewPool.reversed().forEach { item ->
            if (!item.getInUse()) {
                LogProxy.instance().d(TAG, "Find WebView In Pool $item")
                return item
            }
        }
        LogProxy.instance().d(TAG, "Not Find WebView In Pool")
        return buildWebView(context)
    }

}
