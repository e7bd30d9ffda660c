/*
 * Fetches a Word template named by the page and opens it. fileName, url and type must all be
 * non-empty, and the local name is cut down to a single path segment. WordTemplateHelper then
 * checks the storage permissions, fetches the file and hands back its path, which is opened on the
 * UI thread.
 */
package com.jz.common.webview.nativefunc

import com.jz.common.webview.nativefunc.wordtemplate.WordTemplateHelper
import com.jz.jsbridge.interf.IJsFuncCallback
import java.io.File
import org.json.JSONObject

/**
 * 预览word模板
 */
class OpenWordTemplateJsBridge : AbstractJsBridge() {
    override fun handleJsBridge(data: String?, jsFuncCallback: IJsFuncCallback?) {
        if (data.isNullOrEmpty()) return
        try {
            val dataJson = JSONObject(data)
            val fileName = dataJson.optString("fileName")
            val fileRemoteUrl = dataJson.optString("url")
            val type = dataJson.optString("type")
            if (fileName.isNotEmpty() && fileRemoteUrl.isNotEmpty() && type.isNotEmpty()) {
                // File.name keeps only the last path segment, so fileName "dir/report" with type
                // "docx" gives "report.docx".
                val localFileName = File("$fileName.$type").name
                if (localFileName.isNotEmpty() && localFileName != "." && localFileName != "..") {
                    checkWriteAndReadPermission(localFileName, fileRemoteUrl)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 检查读取存储与写入存储权限
     * 回调得到文件路径后在主线程打开该文件
     */
    private fun checkWriteAndReadPermission(fileName: String, fileRemoteUrl: String) {
        WordTemplateHelper.checkWriteAndReadPermission(activity, fileName, fileRemoteUrl) { filePath ->
            activity?.runOnUiThread {
                WordTemplateHelper.openExcelFile(activity, File(filePath))
            }
        }
    }
}
