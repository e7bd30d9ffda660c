package com.jz.common.webview.jsbridge

/** The page's answer to a page function the app called (JsFuncHelper.executeJsFunc). */
interface IFunctionCallback {
    fun onCallback(data: String?)
}
