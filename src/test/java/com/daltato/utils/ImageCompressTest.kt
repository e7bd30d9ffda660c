/*
 * Exercises image compression under Robolectric with native graphics. A 1000×750 noise JPEG is
 * written to the cache and handed either to the watermark-camera result handler or to the
 * compressor. The test then polls the main looper until the asynchronous callback fills in a
 * result. It checks that the output is a different, smaller file with the same aspect ratio, that
 * a blank path is reported as an error, and that the size-bounded compressor names its output with
 * a CMP_ prefix and the source's extension.
 */
package com.daltato.utils

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Looper
import androidx.appcompat.app.AppCompatActivity
import com.daltato.utils.picture.ImageCompressUtils
import com.daltato.utils.picture.WatermarkUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.random.Random

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageCompressTest {

    private val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** A noisy photo-sized JPEG, well over Luban's 100 KB floor. */
    private fun photo(name: String): File {
        val w = 1000
        val h = 750
        val rnd = Random(7)
        // Random pixels with alpha forced to 0xFF give an opaque image that compresses poorly, so
        // the quality-95 JPEG stays large. The fixed seed 7 makes the file identical on every run.
        val bmp = Bitmap.createBitmap(IntArray(w * h) { rnd.nextInt() or (0xFF shl 24) }, w, h, Bitmap.Config.ARGB_8888)
        return File(activity.cacheDir, name).apply { outputStream().use { bmp.compress(Bitmap.CompressFormat.JPEG, 95, it) } }
    }

    /**
     * Polls until get returns non-null and fails with an AssertionError after 20 s.
     */
    private fun <T> await(get: () -> T?): T {
        val deadline = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < deadline) {
            // Idles the main looper before each check so that results posted to the main thread
            // are delivered first.
            shadowOf(Looper.getMainLooper()).idle()
            get()?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no answer in time")
    }

    @Test
    fun watermarkCameraResultIsCompressedToASmallerImage() {
        val src = photo("camera.jpg")
        var result: ArrayList<String>? = null
        // another request code is not the watermark camera's: nothing happens
        WatermarkUtils.getWaterCameraCompressImage(activity, 1, Activity.RESULT_OK, null) { result = it }
        // The watermark camera result carries the photo path in this extra.
        val data = Intent().putExtra("WT_WATERMARK_REQUEST_INFO", src.path)
        WatermarkUtils.getWaterCameraCompressImage(activity, WatermarkUtils.REQUEST_WATER_CAMERA, Activity.RESULT_OK, data) { result = it }
        val out = File(await { result }.single())
        assertNotEquals(src.path, out.path)
        // "1 until src.length()" means the output is non-empty and strictly smaller than the
        // source.
        assertTrue(out.length() in 1 until src.length())
        val o = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        out.inputStream().use { BitmapFactory.decodeStream(it, null, o) }
        // 1000 / 750 ≈ 1.333 within 0.01, so the output keeps the source's shape whatever its
        // pixel size.
        assertEquals(1000 / 750f, o.outWidth / o.outHeight.toFloat(), 0.01f)
    }

    @Test
    fun compressionByteFloorRenamesTheOutputAndABlankPathIsAnError() {
        var error: String? = null
        // A path of only whitespace counts as blank and is rejected through onError.
        ImageCompressUtils.compress(activity, " ", onError = { error = it })
        assertEquals("图片地址为空", error)

        val src = photo("big.jpeg")
        var out: String? = null
        // Only the output file's name is checked for this size-bounded call, not its byte size.
        ImageCompressUtils.compressOfSize(activity, src.path, 100, onError = { error = it }) { out = it }
        val name = File(await { out }).name
        assertTrue(name, name.startsWith("CMP_") && name.endsWith(".jpeg"))
    }
}
