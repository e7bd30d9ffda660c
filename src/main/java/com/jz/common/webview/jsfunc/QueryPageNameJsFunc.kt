/*
 * Gives a callback that logs the H5 reply and parses it as JSON. It passes the "result" string to
 * the host activity as the mark page name, but only when that activity implements
 * IH5BridgeConnection.
 */
package com.jz.common.webview.jsfunc

import com.jz.basic.log.LogProxy
import com.jz.common.webview.IH5BridgeConnection
import com.jz.common.webview.jsbridge.IFunctionCallback
import org.json.JSONObject

/**
 * 查询页面名称
 */
class QueryPageNameJsFunc: AbstractJsFunc() {

    override fun funcCallback(): IFunctionCallback {
        return object : IFunctionCallback {
            override fun onCallback(data: String?) {
                LogProxy.instance().i("JsFunc", "QueryPageNameJsFunc: $data")
                if (data.isNullOrEmpty()) return
                try {
                    val jsonObject = JSONObject(data)
                    // optString yields "" for a missing key, so an empty name is still set.
                    // Malformed JSON is caught and ignored.
                    val pageName = jsonObject.optString("result")
                    if (activity is IH5BridgeConnection) {
                        (activity as IH5BridgeConnection).setMarkPageName(pageName)
                    }
                } catch (e: Exception){}
            }
        }
    }

}
