/*
 * Tests AlbumHelper.openAlbum. On a live page it starts the PictureSelector activity for a result,
 * and a result fed back through the shadow activity reaches the caller's callback with the picks
 * under selectedMedias. On a page already finished, the callback gets RESULT_CANCELED straight
 * away and no activity is started.
 */
package com.jz.common.selector

import android.Manifest
import android.app.Activity
import android.os.Looper
import androidx.activity.result.ActivityResult
import androidx.appcompat.app.AppCompatActivity
import com.jz.album.entity.AlbumParam
import com.jz.album.entity.LocalMedia
import com.luck.picture.lib.basic.PictureSelector
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** AlbumHelper opens the album for a page and hands the picked picture back to the caller. */
@RunWith(RobolectricTestRunner::class)
class AlbumHelperTest {

    /** The selector drops an open within 600 ms of its last one, a time it keeps across tests (whose clocks start over). */
    @Before
    @After
    fun selectorForgetsItsLastOpen() {
        com.luck.picture.lib.utils.DoubleUtils::class.java.getDeclaredField("lastClickTime")
            .apply { isAccessible = true }.setLong(null, 0L)
    }

    @Test
    fun albumReturnsThePickedImage() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
        // Moves the main looper's clock 10 s ahead, well past the selector's 600 ms window, and
        // runs whatever the permission grant queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        val results = mutableListOf<ActivityResult>()

        AlbumHelper.openAlbum(page, AlbumParam().apply { canSelectMediaCount = 1 }, { results += it })
        shadowOf(Looper.getMainLooper()).idle()
        val album = shadowOf(page).nextStartedActivityForResult
        assertEquals("com.luck.picture.lib.basic.PictureSelectorSupporterActivity", album.intent.component?.className)

        // The selector's own LocalMedia type goes in, while the callback reads com.jz.album's
        // LocalMedia back out, so the path must survive that conversion.
        val chosen = arrayListOf(com.luck.picture.lib.entity.LocalMedia.generateLocalMedia("/sdcard/DCIM/site.jpg", "image/jpeg"))
        shadowOf(page).receiveResult(album.intent, Activity.RESULT_OK, PictureSelector.putIntentResult(chosen))
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(1, results.size)
        assertEquals(Activity.RESULT_OK, results[0].resultCode)
        // getParcelableArrayListExtra without a class argument is deprecated on newer APIs, hence
        // the suppression.
        @Suppress("DEPRECATION")
        val medias = results[0].data!!.getParcelableArrayListExtra<LocalMedia>("selectedMedias")!!
        assertEquals(listOf("/sdcard/DCIM/site.jpg"), medias.map { it.path })
    }

    @Test
    fun aClosedPageGetsACancelAtOnce() {
        val page = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // The page is finished before openAlbum is called, and no looper idle runs before the
        // asserts, so the cancel must arrive synchronously.
        page.finish()
        val results = mutableListOf<ActivityResult>()
        AlbumHelper.openAlbum(page, AlbumParam(), { results += it })
        assertEquals(listOf(Activity.RESULT_CANCELED), results.map { it.resultCode })
        assertEquals(null, shadowOf(page).nextStartedActivityForResult)
    }
}
