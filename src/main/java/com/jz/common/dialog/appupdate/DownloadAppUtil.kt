package com.jz.common.dialog.appupdate

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.jz.basic.log.LogProxy
import java.io.File
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.Executors

/**
 * Downloads the new version's package into the app's files (apk/<version>.apk), reporting the
 * progress on the main thread, then installs it. A package already downloaded for that version is
 * installed without downloading again.
 */
object DownloadAppUtil {
    private const val TAG = "DownloadAppUtil"
    private val executor = Executors.newSingleThreadExecutor()
    private val main = Handler(Looper.getMainLooper())

    interface DownloadingListener {
        /** Percent done, 0–100. */
        fun onDownloading(progress: Int)

        /** The package is downloaded and its installation starts. */
        fun onInstallingApk()

        /** The download failed; nothing is installed. */
        fun onDownloadFailed() {}
    }

    @JvmStatic
    fun apkFile(context: Context, version: String?): File =
        File(File(context.getExternalFilesDir(null) ?: context.filesDir, "apk"), "${version ?: "latest"}.apk")

    @JvmStatic
    fun download(context: Context, url: String?, version: String?, listener: DownloadingListener?) {
        if (url.isNullOrEmpty()) return
        val app = context.applicationContext
        val target = apkFile(app, version)
        executor.execute {
            try {
                if (!target.exists()) {
                    target.parentFile?.mkdirs()
                    val part = File(target.path + ".part")
                    val conn = URL(url).openConnection() as HttpURLConnection
                    conn.connectTimeout = 15_000
                    conn.readTimeout = 30_000
                    if (conn.responseCode / 100 != 2) throw java.io.IOException("HTTP ${conn.responseCode}")
                    val total = conn.contentLengthLong
                    conn.inputStream.use { input ->
                        part.outputStream().use { out ->
                            val buf = ByteArray(16 * 1024)
                            var done = 0L
                            var lastPercent = -1
                            while (true) {
                                val n = input.read(buf)
                                if (n < 0) break
                                out.write(buf, 0, n)
                                done += n
                                val percent = if (total > 0) (done * 100 / total).toInt() else 0
                                if (percent != lastPercent) {
                                    lastPercent = percent
                                    main.post { listener?.onDownloading(percent) }
                                }
                            }
                            if (total > 0 && done < total) throw java.io.IOException("cut off at $done of $total bytes")
                        }
                    }
                    conn.disconnect()
                    if (!part.renameTo(target)) throw java.io.IOException("cannot keep $target")
                }
                AppUpdateHelper.updateDownloadApkFlag(true)
                main.post {
                    listener?.onDownloading(100)
                    listener?.onInstallingApk()
                    AppUpdateHelper.installApk(app, target.path)
                }
            } catch (e: Exception) {
                LogProxy.instance().e(TAG, "download failed: $e")
                main.post { listener?.onDownloadFailed() }
            }
        }
    }
}
