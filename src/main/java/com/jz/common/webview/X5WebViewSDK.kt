package com.jz.common.webview

import android.content.Context

/**
 * The web view set-up at start (after privacy consent). The app's pages use the system WebView here
 * (Tencent's X5 kernel is not to be had), which needs no pool made ahead.
 */
object X5WebViewSDK {
    @JvmStatic
    fun initWebViewPool(context: Context) {
    }
}
