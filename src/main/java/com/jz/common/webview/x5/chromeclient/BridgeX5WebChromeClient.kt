package com.jz.common.webview.x5.chromeclient

import android.webkit.WebChromeClient

/**
 * The chrome client of the app's web view ([com.jz.common.webview.x5.BridgeX5WebView]); what needs
 * the page around it (the camera permission the page asks for) goes to [webChromeClientDelegate].
 */
open class BridgeX5WebChromeClient : WebChromeClient() {
    var webChromeClientDelegate: WebChromeClientDelegate? = null

    /** What the page around the web view does for it. */
    interface WebChromeClientDelegate {
        /** Asks for the camera permission and answers the path the page gets back. */
        fun onRequestCameraPermission(callback: (String) -> Unit)
    }
}
