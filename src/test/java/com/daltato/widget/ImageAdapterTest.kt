/*
 * Checks the loadUrl binding adapter and MediaMiddleCacheUrl. With no url, the placeholder is
 * applied at once: a string is parsed as a colour, an int is taken as a drawable id, and a colour
 * that does not parse leaves the view empty. With a file url, circle crop and a border, the test
 * polls the main looper until a bitmap arrives and then checks its shape and pixels. The cache key
 * drops only the auth_key parameter.
 */
package com.daltato.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Looper
import android.view.ViewGroup
import android.widget.ImageView
import com.daltato.utils.media_middle.MediaMiddleCacheUrl
import com.daltato.widget.bindingadapter.loadUrl
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageAdapterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun imageUrlAdapterShowsThePlaceholderAndStopsOnABadColour() {
        val view = ImageView(context)
        loadUrl(view, url = null, placeHolder = "#12ab34")
        // "#12ab34" must become a ColorDrawable of exactly that parsed colour.
        assertEquals(Color.parseColor("#12ab34"), (view.drawable as ColorDrawable).color)

        val other = ImageView(context)
        // An Int placeholder is taken as a drawable resource id.
        loadUrl(other, url = null, placeHolder = android.R.drawable.ic_delete)
        assertNotNull(other.drawable)

        // a colour that does not parse stops the load before it starts
        val untouched = ImageView(context)
        loadUrl(untouched, url = null, placeHolder = "not-a-colour")
        assertNull(untouched.drawable)
    }

    @Test
    fun imageUrlAdapterLoadsAFileIntoACircleWithABorder() {
        val file = File(context.cacheDir, "blue.png")
        val src = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        file.outputStream().use { src.compress(Bitmap.CompressFormat.PNG, 100, it) }
        val view = ImageView(context)
        view.layoutParams = ViewGroup.LayoutParams(40, 40)
        // A raw 40 is a MeasureSpec with UNSPECIFIED mode and size 40; layout then fixes the view
        // at 40×40 so the loader has a target size.
        view.measure(40, 40)
        view.layout(0, 0, 40, 40)
        // border in dp (density 1 here) and colour as a colour resource id
        loadUrl(view, url = file.path, circleCrop = true, borderWidth = 4f, borderColor = android.R.color.holo_red_dark)
        // The load is asynchronous, so this polls for up to 10 s and idles the main looper so the
        // result reaches the view.
        val deadline = System.currentTimeMillis() + 10_000
        while (view.drawable !is BitmapDrawable && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val out = (view.drawable as BitmapDrawable).bitmap
        // Circle crop yields a square bitmap. The corner lies outside the circle and is
        // transparent, the centre keeps the source's blue, and (width/2, 1) falls in the 4-wide
        // border ring, so it has the colour resolved from the resource id.
        assertEquals(out.width, out.height)
        assertEquals(0, Color.alpha(out.getPixel(0, 0)))
        assertEquals(Color.BLUE, out.getPixel(out.width / 2, out.height / 2))
        assertEquals(context.getColor(android.R.color.holo_red_dark), out.getPixel(out.width / 2, 1))
    }

    @Test
    fun cacheKeyOfAnHttpImageDropsOnlyItsAuthKey() {
        // Only "auth_key=k1" is removed; the "&" before w=2 stays, giving "?&w=2".
        assertEquals("https://img.example/a.jpg?&w=2", MediaMiddleCacheUrl("https://img.example/a.jpg?auth_key=k1&w=2").cacheKey)
        // A url without auth_key keeps its key unchanged.
        assertEquals("https://img.example/a.jpg?w=2", MediaMiddleCacheUrl("https://img.example/a.jpg?w=2").cacheKey)
    }
}
