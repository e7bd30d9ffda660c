package com.daltato.utils.picture

import android.content.Context
import android.graphics.drawable.Drawable
import android.widget.ImageView
import androidx.annotation.DrawableRes
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener

/**
 * Loads an image (url, file path or content uri as a string) into an ImageView with Glide.
 */
object ImageLoadUtil {

    /**
     * The listener sees success and failure before the view is updated. A placeholder or error
     * drawable of 0 is not shown.
     */
    @JvmStatic
    fun loadImage(
        context: Context,
        url: String?,
        @DrawableRes placeholder: Int = 0,
        @DrawableRes errorResId: Int = 0,
        view: ImageView,
        listener: RequestListener<Drawable>? = null
    ) {
        var builder = Glide.with(context).load(url)
        if (placeholder != 0) builder = builder.placeholder(placeholder)
        if (errorResId != 0) builder = builder.error(errorResId)
        if (listener != null) builder = builder.listener(listener)
        builder.into(view)
    }
}
