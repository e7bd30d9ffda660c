package com.jz.common.webview

import android.app.Activity
import android.webkit.JavascriptInterface
import java.lang.ref.WeakReference

/** "QuickApk" / "AndroidtoJS": the older pages' direct calls, closing the page they are in. */
class JsCallNative(activity: Activity) {
    private val activityRef = WeakReference(activity)

    @JavascriptInterface
    fun closePage() {
        activityRef.get()?.let { it.runOnUiThread { it.finish() } }
    }
}
