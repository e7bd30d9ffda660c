package com.jz.common.webview.jsfunc

import android.app.Activity
import com.jz.basic.log.LogProxy
import com.jz.jsbridge.BridgeHelper
import com.jz.jsbridge.interf.IJsFuncCallback
import java.lang.ref.WeakReference

/**
 * Calls functions of the web page in front (the last page that called [init]) through its JS
 * bridge: [executeJsFunc] sends the function's name and data; for a function with an answer the
 * app uses (listed in FUNCTIONS, by the page's name for it) a new [AbstractJsFunc] of that page
 * gets the answer. With no page, nothing is sent.
 */
object JsFuncHelper {
    private const val TAG = "JsFuncHelper"

    private val FUNCTIONS: Map<String, () -> AbstractJsFunc> = mapOf(
        JsFuncConstants.QUERY_PAGE_NAME to { QueryPageNameJsFunc() },
    )

    private var activityRef: WeakReference<Activity>? = null
    private var bridgeRef: WeakReference<BridgeHelper>? = null

    /** The page of [activity], with [bridgeHelper], is now the one in front. */
    @JvmStatic
    fun init(activity: Activity?, bridgeHelper: BridgeHelper?) {
        activityRef = activity?.let { WeakReference(it) }
        bridgeRef = bridgeHelper?.let { WeakReference(it) }
    }

    @JvmStatic
    @JvmOverloads
    fun executeJsFunc(funcName: String, data: String? = null) {
        val bridge = bridgeRef?.get()
        if (bridge == null) {
            LogProxy.instance().i(TAG, "no page for $funcName")
            return
        }
        val callback = FUNCTIONS[funcName]?.invoke()?.let { func ->
            func.activity = activityRef?.get()
            val answer = func.funcCallback()
            IJsFuncCallback { response -> answer.onCallback(response) }
        }
        bridge.callHandler(funcName, data, callback)
    }
}
