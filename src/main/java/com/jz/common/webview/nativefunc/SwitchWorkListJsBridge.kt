/*
 * Opens the shield-filter settings page for the web page. Once that page closes with result code
 * 325, the stored switch goes back to JavaScript as state 1 or 0. The value is read from the data
 * store after the page returns, so it shows whatever that page saved.
 */
package com.jz.common.webview.nativefunc

import com.jz.scaffold.extension.navigation
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.basic.datastore.DataStoreProxy
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

/**
 * 打开过滤工地、姓名设置
 */
internal class SwitchWorkListJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (activity !is FragmentActivity) return

        ARouter
            .getInstance()
            .build("/setting/shield_filter_activity")
            .navigation(activity as FragmentActivity) { result ->
                if (result.resultCode == 325) {
                    // Falls back to false when nothing is stored, which gives state 0.
                    val isShieldFilter = DataStoreProxy.instance().getValue(IS_SHIELD_FILTER, false)
                    val json = JSONObject()
                    if (isShieldFilter) {
                        json.put("state", 1)
                    } else {
                        json.put("state", 0)
                    }
                    jsFuncCallback?.onCallback(json.toString())
                }
            }
    }

    companion object {
        /** The 全局展示简历 switch, as the shield filter page keeps it (default store). */
        private const val IS_SHIELD_FILTER = "is_show"
    }

}
