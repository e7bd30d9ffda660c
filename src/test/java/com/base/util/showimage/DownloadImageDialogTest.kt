/*
 * Robolectric tests drive DownloadImageDialog through its save button, once with a real PNG in the
 * cache directory and once with a path that has no file behind it. Each test shows the dialog on a
 * fresh activity's fragment manager, runs the main looper so the fragment attaches, and clicks
 * tvSave. It then polls for a toast for up to ten seconds, because the save ends off the test's
 * direct call path. The success case also checks that a row was inserted into the shared images
 * collection and that the dialog went away.
 */
package com.base.util.showimage

import android.graphics.Bitmap
import android.graphics.Color
import android.os.Looper
import android.provider.MediaStore
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.luck.picture.yupao.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class DownloadImageDialogTest {

    /** Job: "save image" in the download sheet writes the picture into the device's Pictures and says so. */
    @Test
    fun saveWritesTheImageToPictures() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // A 40×30 bitmap filled red and compressed to PNG gives the dialog a real, decodable file
        // at a known path.
        val file = File(activity.cacheDir, "shown.png")
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
            .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())

        DownloadImageDialog.showDialog(activity.supportFragmentManager, file.absolutePath)
        // Without this idle the show transaction has not run yet, so the fragments list holds no
        // DownloadImageDialog and single() would throw.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DownloadImageDialog>().single()
        dialog.requireView().findViewById<TextView>(R.id.tvSave).performClick()

        // 10_000_000_000 ns is ten seconds; the loop alternates a real sleep, for work on other
        // threads, with advancing the paused main looper by 10 ms so posted callbacks such as the
        // toast can run, and it stops at the first toast or the deadline.
        val deadline = System.nanoTime() + 10_000_000_000L
        while (ShadowToast.getTextOfLatestToast() == null && System.nanoTime() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        assertEquals("图片已保存到本地", ShadowToast.getTextOfLatestToast())
        // Robolectric's shadow content resolver records every insert, so the test can see where
        // the picture was written without reading storage.
        val inserts = shadowOf(activity.contentResolver).insertStatements
        assertTrue(inserts.any { it.uri == MediaStore.Images.Media.EXTERNAL_CONTENT_URI })
        // Either state counts as dismissed: still being removed, or already detached.
        assertTrue(dialog.isRemoving || !dialog.isAdded)
    }

    @Test
    fun aMissingLocalPictureFails() {
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        // No file is ever written at this path, so decoding or copying it has nothing to read and
        // the save must take its failure branch.
        DownloadImageDialog.showDialog(activity.supportFragmentManager, File(activity.cacheDir, "gone.png").absolutePath)
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = activity.supportFragmentManager.fragments.filterIsInstance<DownloadImageDialog>().single()
        dialog.requireView().findViewById<TextView>(R.id.tvSave).performClick()
        val deadline = System.nanoTime() + 10_000_000_000L
        while (ShadowToast.getTextOfLatestToast() == null && System.nanoTime() < deadline) {
            Thread.sleep(20)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        }
        // Only the failure toast text is checked here; nothing is asserted about inserts or about
        // the dialog closing.
        assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast())
    }
}
