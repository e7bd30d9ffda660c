/*
 * Turns the loaded bitmap into a round one with an optional border ring. transform crops a centred
 * square, paints it through a shader clipped by a circle, then strokes the ring. The result bitmap
 * comes from Glide's pool, and the temporary crop is recycled. The cache key, equals and hashCode
 * all use borderWidth and borderColor, so each border setting is cached apart.
 */
package com.daltato.widget.transformations

import android.graphics.Bitmap
import android.graphics.BitmapShader
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Shader
import androidx.annotation.ColorInt
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import java.security.MessageDigest

/**
 * Crops the bitmap to the largest centred circle and draws a ring of [borderWidth] pixels in
 * [borderColor] on its edge; the ring lies inside the circle, so the result keeps the circle's
 * size (the smaller side of the source).
 */
class GlideCircleTransform(
    private val borderWidth: Int,
    @ColorInt private val borderColor: Int
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // For example, a 300x200 source gives size 200, x 50 and y 0, a centred 200x200 square.
        val size = minOf(toTransform.width, toTransform.height)
        val x = (toTransform.width - size) / 2
        val y = (toTransform.height - size) / 2
        val squared = Bitmap.createBitmap(toTransform, x, y, size, size)
        val result = pool.get(size, size, Bitmap.Config.ARGB_8888)
        // The corners outside the circle are never drawn, so the bitmap must keep alpha for them
        // to show as transparent.
        result.setHasAlpha(true)
        val canvas = Canvas(result)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            // The shader fills the circle with the square's pixels. CLAMP only matters at the
            // edge, since the circle never reaches past the square.
            shader = BitmapShader(squared, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP)
        }
        val r = size / 2f
        canvas.drawCircle(r, r, r, paint)
        if (borderWidth > 0) {
            val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
                style = Paint.Style.STROKE
                color = borderColor
                strokeWidth = borderWidth.toFloat()
            }
            // A stroke is centred on its path, so pulling the radius in by half the width keeps
            // the ring inside. With size 200 and width 4, radius 98 covers 96 to 100.
            canvas.drawCircle(r, r, r - borderWidth / 2f, borderPaint)
        }
        // createBitmap can return the source itself when the crop covers all of it, and that
        // bitmap must not be recycled here.
        if (squared !== toTransform) squared.recycle()
        return result
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        messageDigest.update((ID + borderWidth + "_" + borderColor).toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is GlideCircleTransform && other.borderWidth == borderWidth && other.borderColor == borderColor

    /**
     * Uses the same two fields as equals, so equal transforms hash alike.
     */
    override fun hashCode(): Int = ID.hashCode() * 31 + borderWidth * 17 + borderColor

    companion object {
        private const val ID = "com.daltato.widget.transformations.GlideCircleTransform."
    }
}
