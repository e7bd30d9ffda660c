/*
 * Tests JzImageProxyActivity, which a caller starts for a result. Built from the intent the caller
 * fired, the proxy opens the PictureSelector activity. When that result comes back, the proxy
 * finishes with RESULT_OK and a select_result list: the earlier paths first, then the picked one.
 * When the camera/album sheet is shown instead, backing out of that dialog finishes the proxy with
 * RESULT_CANCELED.
 */
package com.jz.common.selector

import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The invisible image picker proxy: it opens the album and hands back the earlier pictures plus the chosen one. */
@RunWith(RobolectricTestRunner::class)
class JzImageProxyTest {

    @Test
    fun proxyReturnsThePickedImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // the selector ignores an open within 600 ms of its last one (kept across tests, while each test's clock starts over)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The final flag is false here and the proxy goes straight to the album; with true, as in
        // sheetClosedWithBackCancels, a sheet dialog is shown first.
        JzImageProxyActivity.startForResult(caller, 7, 3, arrayListOf("/sdcard/DCIM/old.jpg"), false)
        val toProxy = shadowOf(caller).nextStartedActivityForResult
        // Robolectric does not launch a started activity by itself, so the proxy is built from the
        // captured intent to keep its extras.
        val proxy = Robolectric.buildActivity(JzImageProxyActivity::class.java, toProxy.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        val album = shadowOf(proxy).nextStartedActivityForResult
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", album.intent.component?.className)
        val chosen = arrayListOf(LocalMedia.generateLocalMedia("/sdcard/DCIM/new.jpg", "image/jpeg"))
        shadowOf(proxy).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen))

        // No looper idle follows receiveResult, so by this point the proxy has already set its
        // result and called finish.
        assertTrue(proxy.isFinishing)
        assertEquals(Activity.RESULT_OK, shadowOf(proxy).resultCode)
        assertEquals(listOf("/sdcard/DCIM/old.jpg", "/sdcard/DCIM/new.jpg"), shadowOf(proxy).resultIntent.getStringArrayListExtra("select_result"))
    }

    /** The camera/album sheet closed with back (or a touch outside) ends the proxy as cancelled. */
    @Test
    fun sheetClosedWithBackCancels() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        JzImageProxyActivity.startForResult(caller, 7, 3, null, true)
        val proxy = Robolectric.buildActivity(JzImageProxyActivity::class.java, shadowOf(caller).nextStartedActivityForResult.intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()

        // The latest dialog is the sheet the proxy showed during setup; onBackPressed acts as the
        // user's back press on it.
        ShadowDialog.getLatestDialog().onBackPressed()
        shadowOf(Looper.getMainLooper()).idle()

        assertTrue(proxy.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(proxy).resultCode)
    }
}
