/*
 * Opens the chat user info route for the uid in the page's JSON data. Only when that page returns
 * result code 67 are its result and intent passed on to this activity's caller, and the web host
 * is finished. Other result codes are ignored, and JSON errors are swallowed.
 */
package com.jz.common.webview.nativefunc

import com.jz.scaffold.extension.navigation
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.jsbridge.interf.IJsFuncCallback
import org.json.JSONObject

class ReturnPersonJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        activity?.let {
            if (it is FragmentActivity) {
                try {
                    val uid = JSONObject(data).optString("uid")
                    val postcard = ARouter.getInstance().build("/message/ChatUserInfo").withString("uid", uid)
                    postcard.navigation(it) { result ->
                        // 结果码为67时把结果透传给上一页并关闭当前页
                        if (result.resultCode == 67) {
                            activity?.setResult(result.resultCode, result.data)
                            activity?.finish()
                        }
                    }
                } catch (e: Exception) {

                }
            }
        }

    }
}
