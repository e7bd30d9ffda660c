/*
 * A Robolectric test covers openAlbum from launch to result. A StartActivityForResult launcher is
 * registered on the activity's result registry, the album is opened, and the started intent must
 * target PictureSelector's supporter activity. A result built with PictureSelector.putIntentResult
 * is then fed back for that intent, and getImageList and getVideoList must split the chosen files
 * by MIME type into images and videos.
 */
package com.daltato.picture_selector

import android.app.Activity
import android.os.Looper
import java.time.Duration
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.entity.LocalMedia
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PictureSelectionTest {

    /** Job: the album opens the picture selector, and what is chosen there comes back to the caller as images and videos. */
    @Test
    fun chosenMediaComeBackToTheCaller() {
        val caller = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        var images: List<String> = emptyList()
        var videos: List<String> = emptyList()
        // Registering directly on the registry with a fixed key works on an activity that is
        // already resumed, where registerForActivityResult would throw. The callback fills the
        // lists only on RESULT_OK.
        val launcher = caller.activityResultRegistry.register("album", ActivityResultContracts.StartActivityForResult()) { result ->
            if (result.resultCode == Activity.RESULT_OK) {
                images = result.data.getImageList()
                videos = result.data.getVideoList()
            }
        }
        // the selector ignores a second open within 600 ms of the clock's start
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        // This allows at most three images and one video; the test picks one of each, within both
        // limits.
        caller.openAlbum(launcher = launcher, maxImageNum = 3, maxVideoNum = 1)

        // Robolectric records the intent this call started, which is needed below to route the
        // fake result back to the same launcher.
        val started = shadowOf(caller).nextStartedActivityForResult
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", started.intent.component?.className)

        // the selector answers with its own result format
        val chosen = arrayListOf(
            LocalMedia.generateLocalMedia("/storage/emulated/0/DCIM/site.jpg", "image/jpeg"),
            LocalMedia.generateLocalMedia("/storage/emulated/0/DCIM/walk.mp4", "video/mp4"),
        )
        // receiveResult hands this result to the caller as if the selector had finished, and the
        // registry passes it on to the launcher callback above.
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen))

        // The JPEG path came back only among the images and the MP4 path only among the videos.
        assertEquals(listOf("/storage/emulated/0/DCIM/site.jpg"), images)
        assertEquals(listOf("/storage/emulated/0/DCIM/walk.mp4"), videos)
    }
}
