/*
 * Everything starts from onCreate. It reads the ImageParam, decodes the source bitmap once, and
 * builds the layout in code. The picture fills a black frame, and a bar with two buttons sits at
 * the bottom. The two stored fields are the only state the done button's handler uses. onDone
 * passes the bitmap and the proportions to the static crop, writes the result into a folder under
 * the cache directory, and hands the path to finishWith. finishWith sets the result and closes the
 * screen. crop works only on the bitmap it is given.
 */
package com.jz.album.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.os.Bundle
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.album.entity.ImageParam
import java.io.File
import java.io.FileOutputStream

/**
 * The image editor: shows the picture of the "imageParam" extra and, on "完成", crops the largest
 * centred region of the requested proportions (a circle for crop shape 1), saves it as a new file
 * and returns its path under "imageEditorReturnPath". "取消", or a picture that cannot be read,
 * returns RESULT_CANCELED.
 */
@Route(path = ImageEditorActivity.PATH)
class ImageEditorActivity : AppCompatActivity() {

    /**
     * This is null when the extra is missing or is not an ImageParam, and onDone then cancels.
     */
    private var param: ImageParam? = null
    /**
     * This is null when there is no path or the file cannot be decoded; the image view then stays
     * empty.
     */
    private var source: Bitmap? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The safe cast gives null instead of throwing when the extra has another type.
        param = intent.getSerializableExtra(EXTRA_PARAM) as? ImageParam
        source = param?.editorImagePath?.let { BitmapFactory.decodeFile(it) }

        val root = FrameLayout(this).apply { setBackgroundColor(Color.BLACK) }
        val image = ImageView(this).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            source?.let { setImageBitmap(it) }
        }
        root.addView(image, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        val bar = LinearLayout(this).apply { orientation = LinearLayout.HORIZONTAL }
        val cancel = Button(this).apply {
            id = ID_CANCEL
            text = "取消"
            setOnClickListener { finishWith(Activity.RESULT_CANCELED, null) }
        }
        val done = Button(this).apply {
            id = ID_DONE
            text = "完成"
            setOnClickListener { onDone() }
        }
        // A width of 0 with a weight of 1 each makes the two buttons share the bar's width
        // equally.
        bar.addView(cancel, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(done, LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f))
        // The bar is added after the image, so it is drawn above the picture and pinned to the
        // bottom.
        root.addView(bar, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setContentView(root)
    }

    private fun onDone() {
        val bitmap = source
        val p = param
        // Without both a picture and a param nothing is written, and the caller gets
        // RESULT_CANCELED with no path.
        if (bitmap == null || p == null) {
            finishWith(Activity.RESULT_CANCELED, null)
            return
        }
        // Only crop shape 1 gives a circle; any other value gives a rectangle.
        val cropped = crop(bitmap, p.cropRectX, p.cropRectY, p.cropShape == 1)
        val dir = File(cacheDir, "image_editor").apply { mkdirs() }
        // A circle is saved as PNG because JPEG has no transparency, so the masked corners would
        // not survive.
        val out = File(dir, "EDIT_${System.currentTimeMillis()}.${if (p.cropShape == 1) "png" else "jpg"}")
        // use closes the stream even when compress throws.
        FileOutputStream(out).use {
            // The quality of 90 matters only for JPEG; PNG is lossless and ignores it.
            cropped.compress(if (p.cropShape == 1) Bitmap.CompressFormat.PNG else Bitmap.CompressFormat.JPEG, 90, it)
        }
        finishWith(Activity.RESULT_OK, out.absolutePath)
    }

    private fun finishWith(resultCode: Int, path: String?) {
        setResult(resultCode, Intent().apply { if (path != null) putExtra(EXTRA_RETURN_PATH, path) })
        finish()
    }

    companion object {
        const val PATH = "/album/image_editor"
        const val EXTRA_PARAM = "imageParam"
        const val EXTRA_RETURN_PATH = "imageEditorReturnPath"
        const val ID_CANCEL = 0x7e0a0001
        const val ID_DONE = 0x7e0a0002

        /** The largest centred region of proportions [ratioX]:[ratioY]; masked to a circle when asked. */
        @JvmStatic
        fun crop(bitmap: Bitmap, ratioX: Float, ratioY: Float, circle: Boolean): Bitmap {
            // A ratio of zero or less counts as 1, so a bad pair falls back to a square.
            val rx = if (ratioX > 0f) ratioX else 1f
            val ry = if (ratioY > 0f) ratioY else 1f
            var w = bitmap.width
            // The full width is tried first, and the height is shrunk if it does not fit. At
            // 1000x800 with 16:9, h = 562 fits, so left = 0 and top = 119. With 1:1, h = 1000 is
            // more than 800, so h = 800, w = 800, left = 100 and top = 0.
            var h = (w * ry / rx).toInt()
            if (h > bitmap.height) {
                h = bitmap.height
                w = (h * rx / ry).toInt()
            }
            val left = (bitmap.width - w) / 2
            val top = (bitmap.height - h) / 2
            // coerceAtLeast(1) keeps a very narrow ratio, whose truncated side would be 0, from
            // reaching createBitmap as an empty size.
            val region = Bitmap.createBitmap(bitmap, left, top, w.coerceAtLeast(1), h.coerceAtLeast(1))
            if (!circle) return region
            // ARGB_8888 carries the alpha that makes the area outside the oval transparent.
            val output = Bitmap.createBitmap(region.width, region.height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(output)
            val paint = Paint(Paint.ANTI_ALIAS_FLAG)
            // The oval fills the region, so it is a circle only when the proportions are 1:1.
            // Drawn first with an opaque paint, it is the mask.
            canvas.drawOval(0f, 0f, region.width.toFloat(), region.height.toFloat(), paint)
            // SRC_IN keeps the picture's pixels only where the oval was painted and leaves the
            // rest transparent.
            paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
            canvas.drawBitmap(region, 0f, 0f, paint)
            return output
        }
    }
}
