/*
 * Opens the QR scanning page for a web page request and, when that page returns result code 145,
 * hands the scanned url back to the JavaScript callback. The request data is not read.
 */
package com.jz.common.webview.nativefunc

import com.jz.scaffold.extension.navigation
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.json.JsonProxy
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

/**
 * 扫一扫
 */
internal class SweepCodeJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (activity !is FragmentActivity) return

        ARouter
            .getInstance()
            .build("/qr/code")
            .navigation(activity as FragmentActivity) { result ->
                if (result.resultCode == 145) {
                    val url = result.data?.getStringExtra("url")
                    val json = JSONObject()
                    // With a null url, JSONObject.put removes the key, so the object stays empty.
                    json.put("url", url)
                    jsFuncCallback?.onCallback(JsonProxy.instance().toJson(json))
                }
            }

    }

}
