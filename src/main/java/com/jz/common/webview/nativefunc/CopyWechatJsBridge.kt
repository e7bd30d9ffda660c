/*
 * Handles an H5 request to contact someone on WeChat. It puts the JSON "name" value on the
 * clipboard, shows the compliance alert for the WeChat chat scene, and on confirm tries to open
 * WeChat, showing a toast when that fails.
 */
package com.jz.common.webview.nativefunc

import com.jz.basic.tools.ExternalAppUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.toast.JgjCommonToast
import org.json.JSONObject

class CopyWechatJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (data.isNullOrEmpty()) return
        try {
            val name = JSONObject(data).optString("name")
            KeyboardUtils.setClipboardContent(activity, name) // 复制微信号到粘贴板
            // The local val captures a non-null activity for the confirm lambda, which runs later.
            val activity = activity ?: return
            // 合规弹窗确认后再打开微信
            ComplianceAlertConfig.showIfNeeded(activity, ComplianceAlertConfig.Scene.CHAT_WECHAT, onConfirm = {
                if (!ExternalAppUtils.openWechatApp(activity)) { // 打开微信应用
                    JgjCommonToast.instance().showShortToast(activity, "检查到您手机没有安装微信，请安装后使用该功能", -1)
                }
            })
        } catch (ex: Exception) {
        }
    }
}
