/*
 * Makes a blurred, scaled-down copy of each loaded bitmap. transform does the work, using a bitmap
 * from Glide's pool. equals, hashCode and updateDiskCacheKey all depend on radius and sampling, so
 * Glide caches results for different settings apart.
 */
package com.daltato.widget.transformations

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import jp.wasabeef.glide.transformations.internal.FastBlur
import java.security.MessageDigest

/**
 * Blurs the loaded bitmap: it is first scaled down by [sampling] (8 keeps one pixel in 8 each way,
 * which also widens the blur), then stack-blurred with [radius] on the CPU.
 */
class BlurTransformation @JvmOverloads constructor(
    private val radius: Int = MAX_RADIUS,
    private val sampling: Int = DEFAULT_SAMPLING
) : BitmapTransformation() {

    override fun transform(pool: BitmapPool, toTransform: Bitmap, outWidth: Int, outHeight: Int): Bitmap {
        // A sampling below 1 counts as 1, so the division below never divides by zero.
        val sample = sampling.coerceAtLeast(1)
        // For example, 1000x600 with sampling 8 gives 125x75. The floor of 1 keeps a tiny source
        // from asking the pool for a zero-sized bitmap.
        val width = (toTransform.width / sample).coerceAtLeast(1)
        val height = (toTransform.height / sample).coerceAtLeast(1)
        val bitmap = pool.get(width, height, Bitmap.Config.ARGB_8888)
        bitmap.density = toTransform.density
        val canvas = Canvas(bitmap)
        // After this scale, drawing the whole source at the origin fills exactly the small bitmap.
        canvas.scale(1f / sample, 1f / sample)
        // Filtering smooths the downscale instead of just dropping pixels.
        canvas.drawBitmap(toTransform, 0f, 0f, Paint(Paint.FILTER_BITMAP_FLAG))
        // A radius below 1 leaves the scaled bitmap unblurred.
        if (radius < 1) return bitmap
        // The result keeps the reduced size; nothing here scales it back up.
        return FastBlur.blur(bitmap, radius, true)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Changing radius or sampling changes this key, so a disk-cached result from other
        // settings is not reused.
        messageDigest.update((ID + radius + sampling).toByteArray(CHARSET))
    }

    override fun equals(other: Any?): Boolean =
        other is BlurTransformation && other.radius == radius && other.sampling == sampling

    override fun hashCode(): Int = ID.hashCode() + radius * 1000 + sampling * 10

    override fun toString(): String = "BlurTransformation(radius=$radius, sampling=$sampling)"

    companion object {
        private const val MAX_RADIUS = 25
        private const val DEFAULT_SAMPLING = 1
        private const val ID = "com.daltato.widget.transformations.BlurTransformation."
    }
}
