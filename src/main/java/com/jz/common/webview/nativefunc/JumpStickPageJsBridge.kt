/*
 * Opens the native sticky page from a web request and tells the page when the sticky step
 * succeeded. Only the isStick flag is read from the JSON, and the rest of the bundle is fixed.
 * Navigation happens even when the flag cannot be read, and the callback fires only for result
 * code 312.
 */
package com.jz.common.webview.nativefunc

import com.jz.scaffold.extension.navigation
import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.json.JsonProxy
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONException
import org.json.JSONObject

/**
 * 跳转到置顶页面的JsBridge
 */
class JumpStickPageJsBridge : AbstractJsBridge() {
    private var jsFuncCallback: IJsFuncCallback? = null

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (activity !is FragmentActivity) return
        this.jsFuncCallback = jsFuncCallback
        var isStick = 0
        try {
            // Null data is parsed as "" and throws, as does a missing key; in either case isStick
            // stays 0 and the page opens with isSticky false.
            isStick = JSONObject(data ?: "").getInt("isStick")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        val bundle = Bundle()
        bundle.putInt("type", 2)
        bundle.putString("city_code", "")
        bundle.putString("city_name", "")
        bundle.putBoolean("isSticky", isStick == 1)
        bundle.putInt("from", 2)
        ARouter.getInstance().build("/work_impl/work/worker/sticky")
            .with(bundle)
            .navigation(activity as FragmentActivity) { result ->
                if (result.resultCode == 312) {
                    val jsonObject = JSONObject()
                    jsonObject.put("stickSuccess", true)
                    jsFuncCallback?.onCallback(JsonProxy.instance().toJson(jsonObject))
                }
            }
    }
}
