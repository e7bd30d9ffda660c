package com.jz.common.webview.nativefunc

import android.app.Activity
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import com.jz.common.compat.service.IWebViewService
import com.jz.jsbridge.BridgeHelper
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.keel.service.ServiceHelper

/**
 * One native function the web page calls through the JS bridge. NativeFuncHelper makes one per
 * page, at the page's first call of it, with the page's activity (already there for the function's
 * own init) and bridge, and hands it each of the page's messages for it; it follows the page's
 * lifecycle (onDestroy when the page goes away).
 */
abstract class AbstractJsBridge : DefaultLifecycleObserver {
    /** The activity of the web page. */
    var activity: Activity? = NativeFuncHelper.activity

    /** The fragment holding the web view, when it is in one. */
    var fragment: Fragment? = null

    /** The web view's bridge (and through it the web view). */
    var bridgeHelper: BridgeHelper? = null

    protected val TAG: String = javaClass.simpleName

    /** Does the function's work with the page's message [data]; answers through [jsFuncCallback]. */
    open fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {}

    @get:JvmName("webViewServiceOrNull")
    protected val webViewService: IWebViewService? get() = getWebViewService()

    protected fun getWebViewService(): IWebViewService? = ServiceHelper.getServiceProvider(IWebViewService::class.java)
}
