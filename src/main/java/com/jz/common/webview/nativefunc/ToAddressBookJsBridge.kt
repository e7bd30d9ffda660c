/*
 * Opens the contacts page for a web page. When that page returns result code 67 or 98, the result
 * is copied onto the host activity and the host is finished. The JavaScript callback is never
 * used.
 */
package com.jz.common.webview.nativefunc

import com.jz.scaffold.extension.navigation
import androidx.fragment.app.FragmentActivity
import com.alibaba.android.arouter.launcher.ARouter
import com.jz.jsbridge.interf.IJsFuncCallback

/**
 * 打开通讯录（add）
 */
@Deprecated(message = "不再使用")
internal class ToAddressBookJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (activity !is FragmentActivity) return

        ARouter
            .getInstance()
            .build("/message/Contacts")
            .navigation(activity as FragmentActivity) { result ->
                if (result.resultCode == 67
                    || result.resultCode == 98) {
                    // Other result codes leave the host open.
                    activity?.setResult(result.resultCode, result.data)
                    activity?.finish()
                }
            }
    }

}
