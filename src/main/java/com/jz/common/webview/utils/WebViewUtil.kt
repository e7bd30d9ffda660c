package com.jz.common.webview.utils

import android.app.Activity
import android.content.Context
import android.view.KeyEvent
import android.webkit.WebView
import com.jz.common.mamanger.UserManager
import org.json.JSONObject

/** What the app's H5 pages share: back through the web history, the status bar's height and the login info a page is given. */
object WebViewUtil {

    /** The status bar's height (px), as the page in front measured it. */
    @JvmStatic
    var mH5StatusBarHeight: Int = 0

    @JvmStatic
    @JvmName("updateH5StatusBarHeight")
    fun setMH5StatusBarHeight(height: Int) {
        mH5StatusBarHeight = height
    }

    /** Back goes back in the page's history while it has one; true when it did. */
    @JvmStatic
    fun onKeyDown(webView: WebView?, keyCode: Int): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK || webView == null || !webView.canGoBack()) return false
        webView.goBack()
        return true
    }

    /** Back in the page's history, else the page closes. */
    @JvmStatic
    fun onBackPressed(webView: WebView?, activity: Activity) {
        if (webView != null && webView.canGoBack()) webView.goBack() else activity.finish()
    }

    /** The signed-in user as the page's GLOBAL.jsBridgeFn takes it (empty values when signed out). */
    @JvmStatic
    fun getLoginInfo(context: Context): String = JSONObject()
        .put("isLogin", UserManager.isLogin())
        .put("uid", UserManager.getUserId())
        .put("role", UserManager.getUserRole())
        .put("statusBarHeight", mH5StatusBarHeight)
        .toString()
}
