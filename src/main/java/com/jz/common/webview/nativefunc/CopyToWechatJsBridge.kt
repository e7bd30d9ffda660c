/*
 * Marked deprecated. It opens WeChat after the CHAT_WECHAT compliance alert and shows a toast when
 * WeChat cannot be opened. The payload is ignored, and H5 never receives a callback.
 */
package com.jz.common.webview.nativefunc

import com.jz.basic.tools.ExternalAppUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.toast.JgjCommonToast

@Deprecated(message = "不再使用")
class CopyToWechatJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        // Without a host activity nothing is shown or launched.
        val hostAct = activity ?: return
        ComplianceAlertConfig.showIfNeeded(
            context = hostAct,
            scene = ComplianceAlertConfig.Scene.CHAT_WECHAT,
            onConfirm = {
                val success = ExternalAppUtils.openWechatApp(hostAct)
                if (success.not()) {
                    JgjCommonToast.instance()
                        .showShortToast(hostAct,"检查到您手机没有安装微信，请安装后使用该功能", -1)
                }
            },
        )

    }

}
