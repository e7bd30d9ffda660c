package com.jz.common.webview.faceverify

import android.webkit.WebSettings
import android.webkit.WebView

/**
 * The H5 face verification's needs of a web view (WeBank's H5 face check runs in the page): script,
 * storage and media that plays without a tap. The face SDK itself is not in the program.
 */
class WBH5FaceVerifySDK private constructor() {

    fun setWebViewSetting(webView: WebView?) {
        webView ?: return
        webView.settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            mediaPlaybackRequiresUserGesture = false
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
    }

    companion object {
        private val INSTANCE by lazy { WBH5FaceVerifySDK() }

        @JvmStatic
        fun instance(): WBH5FaceVerifySDK = INSTANCE
    }
}
