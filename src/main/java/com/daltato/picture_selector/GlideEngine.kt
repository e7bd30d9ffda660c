/*
 * Adapts Glide to the picture selector's image engine. Each call first checks that the context is
 * not a finishing or destroyed activity, and silently does nothing otherwise. Grid and album
 * thumbnails are decoded at fixed sizes of 200 and 180 pixels, center-cropped. Previews use the
 * original size or the caller's maximum.
 */
package com.daltato.picture_selector

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.luck.picture.lib.engine.ImageEngine

/** Loads the picture selector's images (grid, album covers, previews) with Glide. */
class GlideEngine private constructor() : ImageEngine {

    override fun loadImage(context: Context, url: String?, imageView: ImageView) {
        if (!isUsable(context)) return
        Glide.with(context).load(url).into(imageView)
    }

    override fun loadImage(context: Context, imageView: ImageView, url: String?, maxWidth: Int, maxHeight: Int) {
        if (!isUsable(context)) return
        Glide.with(context).load(url).override(maxWidth, maxHeight).into(imageView)
    }

    override fun loadAlbumCover(context: Context, url: String?, imageView: ImageView) {
        if (!isUsable(context)) return
        // asBitmap decodes a single still frame, so an animated cover is shown without playing.
        Glide.with(context).asBitmap().load(url).override(180, 180).centerCrop().into(imageView)
    }

    override fun loadGridImage(context: Context, url: String?, imageView: ImageView) {
        if (!isUsable(context)) return
        Glide.with(context).load(url).override(200, 200).centerCrop().into(imageView)
    }

    override fun pauseRequests(context: Context) {
        if (!isUsable(context)) return
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        if (!isUsable(context)) return
        Glide.with(context).resumeRequests()
    }

    /** Glide throws for a destroyed activity. */
    private fun isUsable(context: Context): Boolean {
        // A context that is not an activity, such as the application context, is always accepted.
        val activity = context as? android.app.Activity ?: return true
        return !activity.isFinishing && !activity.isDestroyed
    }

    companion object {
        /**
         * One engine is shared; lazy builds it on the first createGlideEngine call.
         */
        private val instance by lazy { GlideEngine() }

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
