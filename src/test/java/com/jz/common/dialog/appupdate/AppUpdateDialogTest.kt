package com.jz.common.dialog.appupdate

import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.jz.basic.network.ApiManager
import com.jz.common.R
import com.jz.common.keel.net.MApiOfCommon
import com.torlanex.jlongg.main.util.AppPermissionDialogUtil
import com.torlanex.jlongg.main.waitFor
import java.net.InetAddress
import java.net.ServerSocket
import kotlin.concurrent.thread
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import server.CommonEndpoints
import server.StandInServer

/** The backend's update answer shown in the app-update dialog. */
@RunWith(RobolectricTestRunner::class)
class AppUpdateDialogTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun backend() {
            StandInServer.startForApp()
            ApiManager.setBaseUrlMapper { "http://api.${StandInServer.HOST}/" }
        }

        @AfterClass
        @JvmStatic
        fun plainHostOff() = ApiManager.setBaseUrlMapper(null)
    }

    private fun answer() = ApiManager.getAnnotationApiService(MApiOfCommon::class.java).getAppVersion(1).blockingFirst()

    /** A package server on 127.0.0.1 that answers one request with [head] and [body], then hangs up: the package's URL. */
    private fun packageServerAnswering(head: String, body: String): String {
        val socket = ServerSocket(0, 1, InetAddress.getLoopbackAddress())
        thread(isDaemon = true) {
            socket.use { it.accept().use { c -> c.getInputStream().bufferedReader().let { r -> while (!r.readLine().isNullOrEmpty()) Unit }; c.getOutputStream().write("$head\r\n\r\n$body".toByteArray()) } }
        }
        return "http://127.0.0.1:${socket.localPort}/app.apk"
    }

    /** Downloads [url] as [version]'s package: whether it was installed, and the package file. */
    private fun download(url: String, version: String): Pair<Boolean, java.io.File> {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var installed = false
        var failed = false
        DownloadAppUtil.download(activity, url, version, object : DownloadAppUtil.DownloadingListener {
            override fun onDownloading(progress: Int) = Unit
            override fun onInstallingApk() { installed = true }
            override fun onDownloadFailed() { failed = true }
        })
        waitFor("the download's end", timeoutMs = 15_000) { installed || failed }
        return installed to DownloadAppUtil.apkFile(activity, version)
    }

    @Test
    fun updateAnswerOpensTheDialog() {
        CommonEndpoints.latestVersion = null
        // No newer version: no answer to show.
        assertNull(answer().data)

        CommonEndpoints.latestVersion = CommonEndpoints.Version("9.9.0", "修复已知问题", "http://api.standin.test/apk/9.9.0.apk", force = false)
        val offer = answer().data!!
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val dialog = AppUpdateHelper.getUpdateAppNoticeDialog(activity, offer.toUpdateInfo(manual = false))
        dialog.show()
        assertTrue(dialog.isShowing)
        assertEquals("修复已知问题", dialog.findViewById<TextView>(R.id.tv_new_version_content)!!.text.toString())
        // Not forced: it can be closed.
        val close = dialog.findViewById<View>(R.id.iv_close)!!
        assertEquals(View.VISIBLE, close.visibility)
        close.performClick()
        assertFalse(dialog.isShowing)

        // A forced update has no close button.
        CommonEndpoints.latestVersion = CommonEndpoints.Version("10.0.0", "必须更新", "http://api.standin.test/apk/10.0.0.apk", force = true)
        val forced = AppUpdateHelper.getUpdateAppNoticeDialog(activity, answer().data!!.toUpdateInfo(manual = true))
        forced.show()
        assertEquals(View.GONE, forced.findViewById<View>(R.id.iv_close)!!.visibility)
    }

    /** The update dialog opened on its own at the start (auto popup) is not a manual check: it joins the start's dialog queue. */
    @Test
    fun anAutoPopupUpdateJoinsTheDialogQueue() {
        var queued = false
        AppUpdateHelper.addOnCallbackListener(object : AppUpdateHelper.CallbackListener {
            override fun onEnqueueDialog() { queued = true }
            override fun onDequeueDialog() = Unit
            override fun onPostRxBusLogin() = Unit
        })
        try {
            val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
            AppPermissionDialogUtil.downNewVersions(activity, "http://api.standin.test/apk/9.9.0.apk", "修复已知问题", "9.9.0", true, false, null)
            assertTrue(queued)
        } finally {
            AppUpdateHelper.addOnCallbackListener(null)
        }
    }

    /** A forced update whose package the server won't give: the dialog's progress is reset and the user told, not left at "更新中". */
    @Test
    fun aFailedDownloadResetsTheForcedDialog() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        CommonEndpoints.latestVersion = CommonEndpoints.Version("10.0.1", "必须更新", "http://api.standin.test/apk/missing.apk", force = true)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val forced = AppUpdateHelper.getUpdateAppNoticeDialog(activity, answer().data!!.toUpdateInfo(manual = true))
        forced.show()
        forced.findViewById<View>(R.id.btn_update)!!.performClick()
        assertEquals(View.VISIBLE, forced.viewBinding.groupPbDownload.visibility)
        waitFor("the download's failure", timeoutMs = 15_000) { forced.viewBinding.groupPbDownload.visibility == View.GONE }
        assertTrue(forced.isShowing)
        assertEquals("安装包下载失败，请重试", ShadowToast.getTextOfLatestToast())
    }

    /** The connection drops after part of the package: the part isn't kept (nor installed) as the version's package. */
    @Test
    fun aCutOffDownloadIsNotKeptAsThePackage() {
        val (installed, apk) = download(packageServerAnswering("HTTP/1.1 200 OK\r\nContent-Length: 1000", "0123456789"), "10.0.2")
        assertFalse(installed)
        assertFalse(apk.exists())
    }

    /** The package server sends the app to https (which the connection doesn't follow): its answer isn't kept as the package. */
    @Test
    fun aRedirectAnswerIsNotKeptAsThePackage() {
        val (installed, apk) = download(packageServerAnswering("HTTP/1.1 302 Found\r\nLocation: https://cdn.standin.test/app.apk\r\nContent-Length: 13", "<html></html>"), "10.0.3")
        assertFalse(installed)
        assertFalse(apk.exists())
    }
}
