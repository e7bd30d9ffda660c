/*
 * Logs each set-sign-switch payload and keeps the latest callback in a field; the payload is
 * parsed as JSON only when it is non-null.
 */
package com.jz.common.webview.nativefunc

import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.extension.logE
import org.json.JSONObject

/**
 * 设置日程按钮状态
 */
class SetSignSwitchStatusJsBridge : AbstractJsBridge() {
    private var jsFuncCallback: IJsFuncCallback? = null

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        super.handleJsBridge(data, jsFuncCallback)
        "===setSignSwitchStatus======设置日程=11======$data".logE()
        // this. is needed because the parameter shadows the field.
        this.jsFuncCallback=jsFuncCallback
        if (data != null) {
            val dataJson = JSONObject(data)
            val status = dataJson.optInt("status")
        }
    }
}
