package com.jz.common.webview.x5

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.net.Uri
import android.util.AttributeSet
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.jz.common.webview.IH5BridgeConnection
import com.jz.common.webview.x5.chromeclient.BridgeX5WebChromeClient
import com.jz.jsbridge.BridgeHelper

/**
 * The app's web view for its H5 pages, with the page's JS bridge ([bridgeHelper]): the page sends
 * its messages through the JS interface BridgeHelper.JS_INTERFACE_NAME. Tencent's X5 kernel is not
 * to be had here, so it is the system WebView. It tells the page around it ([IH5BridgeConnection])
 * the loading progress, and hands a page's file input to the system's file picker.
 */
@SuppressLint("SetJavaScriptEnabled")
class BridgeX5WebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : WebView(context, attrs) {

    val bridgeHelper = BridgeHelper(this)

    /** The address the view was first loaded with (a preloaded view is found by it). */
    var initUrl: String? = null
        private set

    private var fileChooserLauncher: ActivityResultLauncher<String>? = null
    private var pendingFileCallback: ValueCallback<Array<Uri>>? = null

    init {
        settings.apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            useWideViewPort = true
            loadWithOverviewMode = true
            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        }
        addJavascriptInterface(PageMessages(), BridgeHelper.JS_INTERFACE_NAME)
        webViewClient = WebViewClient()
        webChromeClient = object : BridgeX5WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                (hostContext() as? IH5BridgeConnection)?.onProgressChanged(newProgress)
            }

            override fun onShowFileChooser(
                webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?
            ): Boolean {
                val launcher = fileChooserLauncher ?: return false
                pendingFileCallback?.onReceiveValue(null)
                pendingFileCallback = filePathCallback
                launcher.launch(fileChooserParams?.acceptTypes?.firstOrNull { it.isNotEmpty() } ?: "*/*")
                return true
            }
        }
    }

    /** The page's JS interface: each message goes to the bridge on the main thread. */
    private inner class PageMessages {
        @JavascriptInterface
        fun send(message: String?) {
            post { bridgeHelper.onMessageFromPage(message) }
        }
    }

    /** The activity (or other context) the view is shown in, through a pooled view's wrapper. */
    private fun hostContext(): Context? {
        var c: Context? = context
        while (c is ContextWrapper && c !is android.app.Activity) c = c.baseContext
        return c
    }

    /** Loads [url] as the page's address (the user agent first marks the app). */
    fun loadH5Url(url: String) {
        initUrl = url
        configWebUserAgent(url)
        loadUrl(url)
    }

    /** Loads an empty page (a view kept ready in the pool). */
    fun loadEmpty() {
        loadUrl(BLANK)
    }

    /** Marks the app in the user agent, once, so the page knows it runs inside it. */
    fun configWebUserAgent(url: String) {
        val ua = settings.userAgentString ?: ""
        if (!ua.contains(UA_MARK)) settings.userAgentString = "$ua $UA_MARK"
    }

    /** Lets a page's file input open the system picker of the activity showing this view. */
    fun registerForActivityResult() {
        val activity = hostContext() as? ComponentActivity ?: return
        fileChooserLauncher = activity.activityResultRegistry.register(
            "bridge_web_file_" + System.identityHashCode(this), ActivityResultContracts.GetContent()
        ) { uri ->
            pendingFileCallback?.onReceiveValue(uri?.let { arrayOf(it) })
            pendingFileCallback = null
        }
    }

    /** Leaves the page (the view goes back to the pool, empty). */
    fun release() {
        stopLoading()
        fileChooserLauncher?.unregister()
        fileChooserLauncher = null
        pendingFileCallback = null
        loadUrl(BLANK)
        clearHistory()
    }

    companion object {
        private const val BLANK = "about:blank"
        private const val UA_MARK = "JLongg"
    }
}
