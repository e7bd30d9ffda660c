/*
 * Shows or hides a native bottom-navigation view on request from H5. The view id comes from the
 * web-view service. If the current page URL without its query string is one of two fixed pages,
 * the view is forced visible and the payload is ignored.
 */
package com.jz.common.webview.nativefunc

import android.view.View
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.gone
import com.jz.scaffold.visible
import org.json.JSONObject

/**
 * h5控制底部导航按钮显示隐藏
 */
@Deprecated("不再使用")
class FooterControllerJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        val service = getWebViewService()
        if (service != null) {
            val footerControllerViewId = service.getFooterControllerViewId()
            val lowerLeft = activity?.findViewById<View>(footerControllerViewId) ?: return
            try {
                val url = bridgeHelper?.webView?.url
                // Splitting on "?" leaves the part before any query string as the first element.
                val split = url?.split("?")?.toTypedArray()
                if (null != split && split.isNotEmpty()) {
                    val destUrl = split[0]
                    if (destUrl == MY || destUrl == NEW_LIFE) {
                        visible(lowerLeft, true)
                        return
                    }
                }
                // Only a "state" of "hide" passes true; any other or missing state passes false.
                gone(lowerLeft, JSONObject(data).optString("state") == "hide")
            } catch (ex: Exception) {
            }
        }
    }

    companion object {
        //我的页面
        private const val MY = "https://h5.example/my"

        //新生活页面
        private const val NEW_LIFE = "https://h5.example/find"
    }
}
