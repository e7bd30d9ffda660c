/*
 * Copies the payload's copyInfo text to the clipboard and shows a tip dialog naming it. The
 * dialog's end button runs the CHAT_WECHAT compliance alert before launching WeChat. If WeChat
 * cannot be opened, a toast appears. H5 never receives a callback.
 */
package com.jz.common.webview.nativefunc

import com.jz.basic.log.LogProxy
import com.jz.basic.tools.ExternalAppUtils
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.compliance.ComplianceAlertConfig
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.popup.toast.JgjCommonToast
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import org.json.JSONObject

class CopyJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        LogProxy.instance().i(TAG, "data: $data")
        // A host activity is required because both the clipboard write and the dialog use it.
        if(data.isNullOrEmpty() || activity == null) return

        try {
            val jObj = JSONObject(data)
            val copyStr = jObj.optString("copyInfo")
            KeyboardUtils.setClipboardContent(activity, copyStr)
            showTipsDialog(copyStr)
        } catch (e: Exception) {
            return
        }

    }



    private fun showTipsDialog(copyInfo:String) {
        TextContentDoubleUnfilledBtWctDialog.Builder {
            TextContentDoubleUnfilledBtWctDialog(activity!!)
        }.setContentText("该微信号: $copyInfo 已复制，请在微信中添加朋友时粘贴搜索")
            .setBottomStartBtText("我知道了".tintWeakColor(activity!!))
            .setBottomEndBtText("打开微信".tintPrimaryColor(activity!!))
            .setTitleText("提示")
            .setOnDialogViewClickListener { popup, itemView ->
                val id = itemView.id
                // Only the end button leads toward WeChat; the start button just closes the
                // dialog.
                if(popup is TextContentDoubleUnfilledBtWctDialog && id == popup.doubleUnfilledBtBinding.btBottomEnd.id) {
                    // The activity is captured once so that the deferred onConfirm lambda uses the
                    // same non-null reference.
                    val hostAct = activity
                    if (hostAct != null) {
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
                // The popup is dismissed on every click, including before any compliance alert is
                // shown.
                popup.dismissPopup()
            }
            .build()
            .show()
    }

}
