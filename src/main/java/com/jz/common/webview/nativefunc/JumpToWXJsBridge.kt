/*
 * Opens the WeChat app from a web page once the compliance alert for the WeChat chat scene
 * confirms, and shows a toast when the app cannot be opened.
 */
package com.jz.common.webview.nativefunc

import com.jz.basic.tools.ExternalAppUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.toast.JgjCommonToast

/**
 * 跳转到微信的JsBridge
 */
class JumpToWXJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (activity == null) {
            return
        }

        val act = activity ?: return
        // The launch runs only inside onConfirm, so nothing opens unless the compliance helper
        // calls it; the page's callback is not used.
        ComplianceAlertConfig.showIfNeeded(
            act,
            ComplianceAlertConfig.Scene.CHAT_WECHAT,
            onConfirm = {
                // 打开微信
                val success = ExternalAppUtils.openWechatApp(act)
                // 如果没有安装微信，给个提示信息
                if (!success) {
                    // openWechatApp returned false, which this message treats as WeChat not being
                    // installed.
                    JgjCommonToast.instance().showShortToast(act, "检查到您手机没有安装微信，请安装后使用该功能", -1)
                }
            }
        )
    }
}
