package com.torlanex.userimpl

import android.Manifest
import android.graphics.Bitmap
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import com.jz.userimpl.R
import com.torlanex.jlongg.main.cameraTakesPicture
import com.torlanex.jlongg.main.forgetEarlierFileProviderRoots
import com.torlanex.jlongg.main.nextStarted
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.waitFor
import com.torlanex.userimpl.ui.activity.QrCodeScanActivity
import com.torlanex.userimpl.ui.activity.ScanToLoginResultActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import com.google.gson.JsonObject
import server.ApiRequest
import server.StandInServer
import java.io.File

/** 扫一扫 on the mine tab: the camera's picture is read for a QR code and handed on. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class QrCodeScanTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            // Started once for the class; scan() signs in and standIn() calls routes on the same
            // shared server.
            StandInServer.startForApp()
        }
    }

    /** A picture of a QR code holding [text]. */
    private fun qrPicture(text: String): File {
        // BitMatrix of the requested 300×300; the loops below use the matrix's own width and
        // height.
        val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300)
        val bitmap = Bitmap.createBitmap(matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
        // A set module becomes a black pixel and an unset one white, giving the dark-on-light
        // image a scanner expects.
        for (x in 0 until matrix.width) for (y in 0 until matrix.height) bitmap.setPixel(x, y, if (matrix[x, y]) Color.BLACK else Color.WHITE)
        // The image is written as PNG to a temp file, because the camera helper is handed a File.
        return File.createTempFile("qrcode", ".png").also { f -> f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) } }
    }

    /** From the launcher, signed in as [phone]: the mine tab's 扫一扫 opens the scan page, whose camera sees [picture]. */
    private fun scan(phone: String, picture: File?): QrCodeScanActivity {
        signInThroughLoginPage(phone)
        forgetEarlierFileProviderRoots()
        // CAMERA is granted to the application before the scan page is opened.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        main.findViewById<View>(R.id.tv_scan).performClick()
        // nextStarted pops the intent that the tap on the scan entry started, checked against
        // QrCodeScanActivity.
        val page = Robolectric.buildActivity(QrCodeScanActivity::class.java, nextStarted(QrCodeScanActivity::class.java)).setup().get()
        cameraTakesPicture(page, picture)
        return page
    }

    /** The stand-in's own call [path] ([method]); answers its data. */
    private fun standIn(method: String, path: String): JsonObject =
        StandInServer.shared.routes.find(method, path)!!.let { it.handler.handle(ApiRequest(method, StandInServer.HOST, path, it.pathParams, emptyMap(), emptyMap(), JsonObject(), null)) }!!.asJsonObject

    @Test
    fun aSignInCodeOpensTheSignInPageWhoseConfirmReachesTheBackend() {
        // another device shows its sign-in code
        val key = standIn("POST", "standin/qrcode/new").get("login_key").asString
        // The key sits in the link's login_key query parameter, so a recognised link starts the
        // sign-in result page.
        val page = scan("13811130001", qrPicture("https://h5.app.example/scan/login?login_key=$key"))

        val signIn = Robolectric.buildActivity(ScanToLoginResultActivity::class.java, nextStarted(ScanToLoginResultActivity::class.java)).setup().get()
        assertTrue(page.isFinishing)
        waitFor("the code reported scanned") { signIn.findViewById<View>(R.id.ll_success).isShown }
        assertEquals("13811130001", standIn("GET", "standin/qrcode/$key").get("scanned_by").asString)
        signIn.findViewById<View>(R.id.bt_confirm).performClick()
        waitFor("the sign-in confirmed") { signIn.isFinishing }
        // The tap's confirmation reaches the backend record for the same key.
        assertTrue(standIn("GET", "standin/qrcode/$key").get("confirmed").asBoolean)
    }

    @Test
    fun aPictureWithoutACodeIsToldAndThePageStays() {
        // A null picture means the camera yields no image, which produces the no-code tip.
        val page = scan("13811130002", null)
        assertEquals("未识别到二维码", page.findViewById<TextView>(R.id.tv_scan_tip).text.toString())
        assertFalse(page.isFinishing)
        // scanned again: a phone number's code (no link) is told unknown
        page.findViewById<View>(R.id.bt_scan).performClick()
        cameraTakesPicture(page, qrPicture("tel:13800138000"))
        assertEquals("无法识别该二维码", page.findViewById<TextView>(R.id.tv_scan_tip).text.toString())
        assertFalse(page.isFinishing)
    }
}
