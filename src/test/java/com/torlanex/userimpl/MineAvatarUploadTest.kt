package com.torlanex.userimpl

import android.Manifest
import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.view.View
import com.google.gson.JsonObject
import com.jz.userimpl.R
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import com.torlanex.jlongg.main.onScreen
import com.torlanex.jlongg.main.openTab
import com.torlanex.jlongg.main.startFromLauncher
import com.torlanex.jlongg.main.tap
import com.torlanex.jlongg.main.waitFor
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import server.ApiRequest
import server.H5Endpoints
import server.StandInServer
import java.io.File
import java.time.Duration

/** The mine tab's camera button on a default avatar: a picture from the album becomes the user's head picture. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MineAvatarUploadTest {

    companion object {
        @BeforeClass
        @JvmStatic
        fun startBackend() {
            StandInServer.startForApp()
        }
    }

    /** The head picture the backend keeps for [phone] (service/user/self/info). */
    private fun headPic(phone: String): String = StandInServer.shared.routes.find("GET", "service/user/self/info")!!.handler.handle(
        ApiRequest("GET", StandInServer.HOST, "service/user/self/info", emptyMap(), emptyMap(), emptyMap(), JsonObject(), phone)
    )!!.asJsonObject.getAsJsonObject("user_profile").get("head_pic").asString

    @Test
    fun anAlbumPictureBecomesTheAvatarAndTheCameraButtonGoes() {
        val phone = "13811140001"
        signInThroughLoginPage(phone)
        // Both the older storage permission and the newer media permissions are granted, so
        // whichever one the SDK level checks is held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // the album drops an open within 600 ms of the clock's start (its last open's time is 0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val main = startFromLauncher()
        openTab(main, com.torlanex.jlongg.R.string.appmain_tab_mine)
        val camera = onScreen(main) { main.findViewById<View>(R.id.iv_upload_avatar_camera) }
        tap(main, camera)

        // the picker among the page's dialogs (a prompt of the mine page may show after it)
        var picker: View? = null
        waitFor("the avatar picker shown") {
            // picker is assigned inside the poll so the found view is still available after
            // waitFor returns.
            picker = ShadowDialog.getShownDialogs().lastOrNull { it.isShowing && it.findViewById<View>(R.id.tv_album) != null }?.findViewById(R.id.tv_album)
            picker != null
        }
        picker!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        // Records the album's start request. receiveResult below matches its intent to route the
        // answer back to the page that asked.
        val album = shadowOf(main).nextStartedActivityForResult
        // A 200×200 solid blue PNG is written to a real temp file, because the media entry carries
        // only its path.
        val picture = File.createTempFile("avatar", ".png").also { f ->
            val bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
            f.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        shadowOf(main).receiveResult(album.intent, Activity.RESULT_OK,
            PictureSelector.putIntentResult(arrayListOf(LocalMedia.generateLocalMedia(picture.path, "image/png"))))

        waitFor("the new avatar kept") { headPic(phone).isNotEmpty() }
        // Both reads happen after head_pic is non-empty, so the check compares the final value.
        // The uploads list is read under its own monitor.
        assertEquals(synchronized(H5Endpoints.uploads) { H5Endpoints.uploads.last() }, headPic(phone))
        // camera is the view found before the tap; the button should hide once the new avatar is
        // shown.
        waitFor("the camera button gone") { !camera.isShown }
    }
}
