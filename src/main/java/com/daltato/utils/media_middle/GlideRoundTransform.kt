/*
 * Glide transformation that rounds bitmap corners by a pixel radius. When the crop flag is set, it
 * first center-crops the image to the target size. The same two settings drive both the pixel work
 * and the disk cache key.
 */
package com.daltato.utils.media_middle

import android.graphics.Bitmap
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation
import com.bumptech.glide.load.resource.bitmap.TransformationUtils
import java.security.MessageDigest

class GlideRoundTransform(private val radius: Int, private val isCenterCrp: Boolean) :
    BitmapTransformation() {
    override fun transform(
        pool: BitmapPool,
        toTransform: Bitmap,
        outWidth: Int,
        outHeight: Int
    ): Bitmap {
        // Cropping comes before rounding, so the corners are cut on the final visible rectangle.
        return if (isCenterCrp) TransformationUtils.roundedCorners(
            pool,
            TransformationUtils.centerCrop(pool, toTransform, outWidth, outHeight),
            radius
        )
        else TransformationUtils.roundedCorners(pool, toTransform, radius)
    }

    override fun updateDiskCacheKey(messageDigest: MessageDigest) {
        // Each radius and crop setting gives its own key, so a cached result is never reused for
        // other settings.
        messageDigest.update("${javaClass.name}:$radius:$isCenterCrp".toByteArray(Charsets.UTF_8))
    }
}
