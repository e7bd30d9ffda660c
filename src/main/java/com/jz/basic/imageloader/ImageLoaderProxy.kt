/*
 * Both loadInto overloads end in the five-argument form; the short one takes its context from the
 * view. Each request applies the option's placeholder, failure picture and at most one transform,
 * then an optional listener, and loads into the view. preloadUrl skips options and delivers a
 * bitmap. gone() runs before every load. The single instance is created lazily on the first
 * instance() call.
 */
package com.jz.basic.imageloader

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.target.Target
import com.bumptech.glide.request.transition.Transition

/**
 * The app's image loading (base framework), over Glide: URLs into image views with the
 * placeholder, failure picture and corners of an [ImageLoaderOption], or into a bitmap.
 * Nothing is loaded for a destroyed activity.
 */
class ImageLoaderProxy private constructor() {

    fun loadInto(url: String?, imageView: ImageView?, option: ImageLoaderOption? = null) {
        loadInto(imageView?.context, url, imageView, option, null)
    }

    @JvmOverloads
    fun loadInto(
        context: Context?,
        url: String?,
        imageView: ImageView?,
        option: ImageLoaderOption? = null,
        listener: DrawableRequestListener? = null
    ) {
        // A missing view or context, or a finishing or destroyed activity, means nothing is loaded
        // and no listener is called.
        if (imageView == null || context == null || gone(context)) return
        var request = Glide.with(context).load(url)
        option?.let { o ->
            if (o.resPlaceHolder != 0) request = request.placeholder(o.resPlaceHolder)
            if (o.resFail != 0) request = request.error(o.resFail)
            // Only one transform is applied. isCircle wins over roundingRadius, which wins over
            // isCenterCrop, so a circle with a radius of 8 stays a plain circle.
            when {
                o.isCircle -> request = request.transform(CircleCrop())
                // CenterCrop comes first, so the corners are rounded on the cropped image that
                // fills the view.
                o.roundingRadius > 0 -> request = request.transform(CenterCrop(), RoundedCorners(o.roundingRadius))
                o.isCenterCrop -> request = request.transform(CenterCrop())
            }
        }
        if (listener != null) {
            request = request.listener(object : RequestListener<Drawable> {
                override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
                    listener.onLoadFailed()
                    // Returning false lets Glide go on and show the failure picture as usual.
                    return false
                }

                override fun onResourceReady(resource: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
                    listener.onPreloadDrawable(resource)
                    // Returning false lets Glide still set the drawable into the view.
                    return false
                }
            })
        }
        request.into(imageView)
    }

    /** Fetches [url] as a bitmap for [listener] (to save or share it). */
    fun preloadUrl(context: Context?, url: String?, listener: BitmapRequestListener) {
        if (context == null || gone(context)) return
        // CustomTarget's no-argument constructor asks for the image's original size.
        Glide.with(context).asBitmap().load(url).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                listener.onPreloadBitmap(resource)
            }

            override fun onLoadFailed(errorDrawable: Drawable?) {
                listener.onLoadFailed()
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }

    private fun gone(context: Context): Boolean {
        var c: Context? = context
        // The loop unwraps context wrappers until it reaches an Activity or something that is not
        // a wrapper. An application context never reaches an Activity, so it never counts as gone.
        while (c is ContextWrapper && c !is Activity) c = c.baseContext
        return c is Activity && (c.isFinishing || c.isDestroyed)
    }

    companion object {
        /**
         * by lazy is synchronized by default, so concurrent first calls share one instance.
         */
        private val INSTANCE by lazy { ImageLoaderProxy() }

        @JvmStatic
        fun instance(): ImageLoaderProxy = INSTANCE
    }
}
