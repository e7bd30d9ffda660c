package com.jz.common.webview.jsfunc

import android.app.Activity
import com.jz.common.webview.jsbridge.IFunctionCallback

/**
 * A page function the app calls whose answer the app uses: JsFuncHelper makes one per call, gives
 * it the page's activity and hands the page's answer to [funcCallback].
 */
abstract class AbstractJsFunc {
    var activity: Activity? = null

    abstract fun funcCallback(): IFunctionCallback
}
