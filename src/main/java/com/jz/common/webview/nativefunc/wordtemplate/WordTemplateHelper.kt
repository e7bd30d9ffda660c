/*
 * Fetches and opens spreadsheet files for the web view's native functions. Permission requests
 * pass the file name, URL and callback on to a listener. downloadFile copies a remote file over
 * HTTP GET into a local path on a pooled thread and hands the path back. openExcelFile passes a
 * local file to an external viewer under the Excel MIME type. The object keeps no state, and
 * fileFolder only builds a directory path under the app's external files directory.
 */
package com.jz.common.webview.nativefunc.wordtemplate

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import androidx.core.content.FileProvider
import com.jz.basic.tools.file.FileDirUtils
import com.jz.basic.tools.permissionx.XPermissionUtils
import com.jz.common.utils.JgjCommonThreadPools
import com.jz.scaffold.popup.toast.JgjCommonToast
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL

object WordTemplateHelper {

    /**
     * excel 保存文件夹
     */
    @JvmStatic
    val fileFolder: String
        get() = FileDirUtils.getExternalFilesDir() + "/AndroidExcelDemo"

    /**
     * 检测文件读写权限
     */
    fun checkWriteAndReadPermission(
        activity: Activity?,
        fileName: String,
        fileRemoteUrl: String,
        callback: (String) -> Unit
    ) {
        // XPermissionUtils does the request, and CheckWriteAndReadPermissionListener decides what
        // follows a grant or denial; it receives the file name, URL and callback unchanged.
        XPermissionUtils.getInstance().getPermission(
            activity,
            CheckWriteAndReadPermissionListener(fileName, fileRemoteUrl, callback),
            XPermissionUtils.getInstance().getExternalStorageInfo(),
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
    }

    /**
     * 下载远程文件，保存至指定路径
     */
    fun downloadFile(fileRemoteUrl: String, fileLocalPath: String, callback: (String) -> Unit) {
        // This outer catch only covers failures while submitting the task. Errors during the
        // download are caught inside the task, and on such an error the callback is simply never
        // called.
        try {
            JgjCommonThreadPools.execute {
                var `is`: InputStream? = null
                var os: OutputStream? = null
                var ok = false
                try {
                    //建立一个新的连接
                    val conn: HttpURLConnection =
                        URL(fileRemoteUrl).openConnection() as HttpURLConnection
                    //设置连接的超时时间
                    conn.connectTimeout = 15000
                    //设置请求的类型
                    conn.requestMethod = "GET"
                    //接受的语言：中文
                    conn.setRequestProperty("Accept-Language", "zh-CN")
                    conn.setRequestProperty("Charset", "UTF-8")
                    conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8")
                    conn.setRequestProperty("Connection", "Keep-Alive")
                    //从打开的链接输入数据
                    `is` = conn.getInputStream()
                    // 打开文件输出流，保存至本地路径
                    os = FileOutputStream(fileLocalPath)
                    // 从流中读取数据并写入文件
                    val buffer = ByteArray(1024)
                    var len = 0
                    // read returns the byte count, or -1 at end of stream, and also stores it in
                    // len before the comparison. A 2500-byte body is therefore written as 1024,
                    // 1024 and 452 bytes before the loop stops.
                    while (`is`.read(buffer, 0, buffer.size).also { len = it } != -1) {
                        os.write(buffer, 0, len)
                    }
                    os.flush()
                    ok = true
                } catch (e: Exception) {
                    e.printStackTrace()
                } finally {
                    try {
                        `is`?.close()
                        os?.close()
                    } catch (e: IOException) {
                        e.printStackTrace()
                    }
                }
                // The callback gets the local path only when the download completed.
                if (ok) {
                    // The callback runs inside the submitted task rather than in the caller's
                    // frame, so any UI work must be posted by the callback itself.
                    callback(fileLocalPath)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 打开excel
     */
    fun openExcelFile(activity: Activity?, file: File?) {
        if (activity == null) return
        if (file == null) return
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                intent.setDataAndType(
                    FileProvider.getUriForFile(
                        activity,
                        activity.packageName + ".fileProvider",
                        file
                    ), "application/vnd.ms-excel"
                )
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.ms-excel")
            }
            activity.startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
            // This is reached when no installed app handles the intent or the URI cannot be built;
            // the user gets a short toast instead of a crash.
            JgjCommonToast.instance().showShortToast(activity, "未找到能打开EXCEL的软件", -2)
        }
    }
}
