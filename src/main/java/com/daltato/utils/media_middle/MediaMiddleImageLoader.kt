/*
 * Starts Glide loads into an ImageView. HTTP URLs are wrapped in MediaMiddleCacheUrl so that their
 * cache key ignores the auth parameter, while any other string is loaded as given. Rounded loads
 * convert a dp radius to pixels, and they take their crop mode from the view's scale type. Error
 * and placeholder resources default to 0.
 */
package com.daltato.utils.media_middle

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.RequestBuilder
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.daltato.mediapreview.MediaUtil
import com.daltato.utils.system.window.DensityUtils

object MediaMiddleImageLoader {

    fun loadImage(
        context: Context,
        url: String?,
        imageView: ImageView,
        @DrawableRes errorResId: Int = 0,
        @DrawableRes placeholder: Int = 0
    ) {
        // HTTP strings are routed through the provider overload so that the stripped cache key
        // applies.
        if (MediaUtil.isHttp(url)) {
            loadImage(context, MediaMiddleCacheUrl(url), imageView, errorResId, placeholder)
        } else {
            Glide.with(context)
                .load(url)
                .error(errorResId)
                .placeholder(placeholder)
                .into(imageView)
        }
    }

    fun loadRoundImage(
        context: Context,
        url: String?,
        imageView: ImageView,
        radiusDp: Float,
        @DrawableRes errorResId: Int = 0,
        @DrawableRes placeholder: Int = 0
    ) {
        val isHttp = MediaUtil.isHttp(url)
        // A custom transform is set below, so the crop for CENTER_CROP views has to be done inside
        // GlideRoundTransform itself.
        val isCenterCrp = imageView.scaleType == ImageView.ScaleType.CENTER_CROP
        if (isHttp) {
            // Both branches share the same options; only the model differs: the wrapped URL here,
            // the raw string below.
            Glide.with(context)
                .load(MediaMiddleCacheUrl(url))
                .error(errorResId)
                .placeholder(placeholder)
                .transform(GlideRoundTransform(DensityUtils.dp2px(context, radiusDp), isCenterCrp))
                .into(imageView)
        } else {
            Glide.with(context)
                .load(url)
                .error(errorResId)
                .placeholder(placeholder)
                .transform(GlideRoundTransform(DensityUtils.dp2px(context, radiusDp), isCenterCrp))
                .into(imageView)
        }
    }

    /**
     * Loads any cache key provider as the Glide model; the string overload passes a
     * MediaMiddleCacheUrl here.
     */
    fun loadImage(
        context: Context,
        cacheProvider: IImageCacheKeyProvider,
        imageView: ImageView,
        @DrawableRes errorResId: Int = 0,
        @DrawableRes placeholder: Int = 0
    ) {
        Glide.with(context)
            .load(cacheProvider)
            .placeholder(placeholder)
            .error(errorResId)
            .into(imageView)
    }

    /**
     * Builds a request that loads the placeholder resource itself, center-cropped with corners
     * rounded by the dp radius converted to pixels.
     */
    private fun loadTransform(
        context: Context,
        radiusDp: Float,
        @DrawableRes placeholder: Int
    ): RequestBuilder<Drawable> =
        Glide.with(context)
            .load(placeholder)
            .apply(
                RequestOptions().centerCrop().transform(
                    RoundedCorners(DensityUtils.dp2px(context, radiusDp))
                )
            )
}
