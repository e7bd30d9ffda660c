/*
 * Reads bindStatus from the H5 JSON payload and opens the OpenWechatService route, passing the
 * value as "status". It calls back to H5 with an empty string only when that page returns result
 * code 264.
 */
package com.jz.common.webview.nativefunc

import com.jz.scaffold.extension.navigation
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.log.LogProxy
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

class BindWechatOfficialAccountJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        LogProxy.instance().i(TAG, "$data")
        if (data.isNullOrEmpty()) {
            return
        }
        // optInt yields 0 when bindStatus is absent or not numeric. JSONObject throws on a
        // malformed payload.
        val status = JSONObject(data).optInt("bindStatus")
        ARouter.getInstance()
            .build("/user_impl/OpenWechatService")
            .withInt("status", status)
            .navigation(activity as FragmentActivity?) { result ->
                // 公众号服务页返回结果码 264 时回调 H5
                when(result.resultCode){
                    264 -> {
                        jsFuncCallback?.onCallback("")
                    }

                    else -> {}
                }
            }
    }
}
