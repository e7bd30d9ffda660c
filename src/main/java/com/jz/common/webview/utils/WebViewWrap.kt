package com.jz.common.webview.utils

import com.jz.common.webview.x5.BridgeX5WebView

/** A pooled web view and whether a page is using it. */
class WebViewWrap(val webView: BridgeX5WebView, private var inUse: Boolean) {
    fun getInUse(): Boolean = inUse
    fun setInUse(inUse: Boolean) {
        this.inUse = inUse
    }
}
