package com.torlanex.jlongg.main.activity

import android.content.Intent
import android.os.Environment
import android.os.Looper
import android.view.View
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.activity.procloud.LoadWechatQrCodeViewActivity
import com.torlanex.jlongg.main.bean.MessageBean
import com.torlanex.jlongg.main.bean.MessageExtend
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The WeChat QR code a chat message carries, shown large; "save" puts the card into the album. */
@RunWith(RobolectricTestRunner::class)
class WechatQrCodePageTest {

    /** Job (storage read permission given): saving writes the card as a PNG into the album (DCIM), tells the media scanner and says so; a tap beside it closes the page. */
    @Test
    fun savesTheCardToTheAlbum() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val message = MessageBean().apply { extend = MessageExtend().apply { qr_code = "file:///sdcard/qr_wx_zhang.png" } }
        val page = Robolectric.buildActivity(LoadWechatQrCodeViewActivity::class.java,
            Intent(app, LoadWechatQrCodeViewActivity::class.java).putExtra("BEAN", message)).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
        val before = dcim.listFiles()?.size ?: 0

        page.findViewById<View>(R.id.tv_download_view).performClick()
        shadowOf(Looper.getMainLooper()).idle()

        val saved = dcim.listFiles()!!.filter { it.name.endsWith(".png") }
        assertEquals(before + 1, dcim.listFiles()!!.size)
        assertTrue(saved.single().length() > 0)
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, shadowOf(app).broadcastIntents.last().action)
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, page.findViewById<View>(R.id.tv_download_view).visibility)

        page.findViewById<View>(R.id.content_layout).performClick()
        assertTrue(page.isFinishing)
    }
}
