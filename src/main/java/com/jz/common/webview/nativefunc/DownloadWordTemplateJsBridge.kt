/*
 * Downloads a Word template and shares it with a WeChat friend. The handler first requires WeChat
 * to be installed, then reads "fileName", "url" and "type" from the JSON. If all three are
 * non-empty, WordTemplateHelper checks storage permissions and fetches the file, and its callback
 * shares the resulting path on the UI thread.
 */
package com.jz.common.webview.nativefunc

import com.jz.common.pay.PayUtils
import com.jz.common.share.ShareUtil
import com.jz.common.webview.nativefunc.wordtemplate.WordTemplateHelper
import com.jz.jsbridge.interf.IJsFuncCallback
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.io.File
import org.json.JSONObject

/**
 * word模板下载（推送给微信好友）
 */
class DownloadWordTemplateJsBridge : AbstractJsBridge() {

    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (data.isNullOrEmpty()) return
        if(!PayUtils.checkInstalledWechatApp()){
            JgjCommonToast.instance().showShortToast(activity,"请先安装微信应用",-3)
            return
        }
        try {
            val bean = JSONObject(data)
            val fileName = bean.optString("fileName")
            val fileRemoteUrl = bean.optString("url")
            val fileType = bean.optString("type")
            if (fileName.isNotEmpty() && fileRemoteUrl.isNotEmpty() && fileType.isNotEmpty()) {
                // The saved name joins name and type with a dot, so "report" and "docx" give
                // "report.docx".
                checkWriteAndReadPermission("$fileName.$fileType", fileRemoteUrl)
            }
        } catch (ex: java.lang.Exception) {
            ex.printStackTrace()
        }
    }

    private fun checkWriteAndReadPermission(fileName: String, fileRemoteUrl: String) {
        WordTemplateHelper.checkWriteAndReadPermission(activity, fileName, fileRemoteUrl) {
            activity?.runOnUiThread {
                ShareUtil.shareFileToWechatFriends(activity, File(it))
            }
        }
    }
}
