package com.daltato.widget

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.BitmapResource
import com.daltato.widget.bindingadapter.loadUrl
import com.daltato.widget.transformations.BlurTransformation
import com.daltato.widget.transformations.GlideCircleTransform
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageAdapterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun imageUrlAdapterShowsThePlaceholderAndStopsOnABadColour() {
        val view = ImageView(context)
        loadUrl(view, url = null, placeHolder = "#12ab34")
        assertEquals(Color.parseColor("#12ab34"), (view.drawable as ColorDrawable).color)

        val other = ImageView(context)
        loadUrl(other, url = null, placeHolder = android.R.drawable.ic_delete)
        assertNotNull(other.drawable)

        // a colour that does not parse stops the load before it starts
        val untouched = ImageView(context)
        loadUrl(untouched, url = null, placeHolder = "not-a-colour")
        assertNull(untouched.drawable)
    }

    @Test
    fun circleTransformCutsTheCornersAndRingsTheEdge() {
        val src = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.BLUE) }
        val out = GlideCircleTransform(4, Color.RED)
            .transform(context, BitmapResource(src, Glide.get(context).bitmapPool), 60, 40).get()
        assertEquals(40, out.width)
        assertEquals(40, out.height)
        assertEquals(0, Color.alpha(out.getPixel(0, 0)))
        assertEquals(Color.BLUE, out.getPixel(20, 20))
        assertEquals(Color.RED, out.getPixel(20, 1))
    }

    @Test
    fun blurShrinksBySamplingAndSmoothsAnEdge() {
        val src = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.WHITE) }
        for (x in 0 until 40) for (y in 0 until 80) src.setPixel(x, y, Color.BLACK)
        val pool = Glide.get(context).bitmapPool
        val out = BlurTransformation(5, 4)
            .transform(context, BitmapResource(src, pool), 80, 80).get()
        assertEquals(20, out.width)
        val edge = Color.red(out.getPixel(10, 10))
        assertTrue("edge $edge is between black and white", edge in 1..254)
    }
}
