/*
 * Binding adapters for ImageView: plain resource setters, a Glide loader built from optional
 * attributes, and a loader that resizes the view once its bitmap arrives. loadUrl starts a request
 * from the URL, then adds a placeholder, an error image and a transformation chain in that order
 * before handing the request to the view. All of its attributes use requireAll = false, so any
 * subset may be bound and the unbound ones arrive as null and are skipped.
 */
package com.daltato.widget.bindingadapter

import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.view.ViewGroup
import android.widget.ImageView
import androidx.appcompat.widget.AppCompatImageView
import androidx.databinding.BindingAdapter
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.Transformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.CircleCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.target.BitmapImageViewTarget
import com.bumptech.glide.request.transition.Transition
import com.daltato.utils.system.window.DensityUtils
import com.daltato.widget.transformations.BlurTransformation
import com.daltato.widget.transformations.GlideCircleTransform

@BindingAdapter(
    "showDrawable",
    requireAll = false
)
fun showDrawable(view: ImageView, drawableShowed: Int) {
    view.setImageResource(drawableShowed)
}

@BindingAdapter(
    "imageRes",
    requireAll = false
)
fun setImageRes(imageView: ImageView, imageRes: Int) {
    imageView.setImageResource(imageRes)
}

@BindingAdapter(
    "appCompatImageRes",
    requireAll = false
)
fun setImageRes(imageView: AppCompatImageView, imageRes: Int) {
    imageView.setImageResource(imageRes)
}


@BindingAdapter(
    "imageUrl",
    "placeHolder",
    "errorImg",
    "corners",
    "circleCrop",
    "borderWidth",
    "borderColor",
    "blurRadius",
    requireAll = false
)
fun loadUrl(
    view: ImageView,
    url: String? = null,
    placeHolder: Any? = null,
    errorImg: Any? = null,
    corners: Float? = null,
    circleCrop: Boolean? = null,
    borderWidth: Float? = null,
    borderColor: Int? = null,
    blurRadius: Float? = null
) {

    var builder = Glide.with(view.context)
        .load(url)

    // placeHolder
    builder = if (placeHolder != null) {
        // A Drawable or an Int resource id is passed to Glide as is; a String is read as a color
        // and wrapped in a ColorDrawable; any other type leaves the request unchanged.
        when (placeHolder) {
            is Drawable -> {
                builder.placeholder(placeHolder)
            }
            is Int -> {
                builder.placeholder(placeHolder)
            }
            is String -> {
                // An unparsable color string makes the whole function return, so no image request
                // is made at all.
                val color = runCatching { Color.parseColor(placeHolder) }.getOrNull()
                    ?: return
                builder.placeholder(ColorDrawable(color))
            }
            else -> {
                builder
            }
        }
    } else {
        builder
    }

    // error
    builder = if (errorImg == null) {
        builder
    } else {
        // Same type rules as the placeholder, applied to the image shown when loading fails.
        when (errorImg) {
            is Drawable -> {
                builder.error(errorImg)
            }
            is Int -> {
                builder.error(errorImg)
            }
            is String -> {
                val color = runCatching { Color.parseColor(errorImg) }.getOrNull()
                    ?: return
                builder.error(ColorDrawable(color))
            }
            else -> {
                builder
            }
        }
    }

    // MultiTransformation applies these in list order, so with blur, corners and circleCrop all
    // bound the bitmap is blurred, center-cropped, rounded and then circle-cropped.
    val transformations = mutableListOf<Transformation<Bitmap>>()
    // blur
    if (blurRadius != null) {
        // The radius is truncated, so 12.7 becomes 12.
        transformations.add(BlurTransformation(blurRadius.toInt(), 8))
    }
    // corner
    if (corners != null) {
        // Cropping first makes the bitmap fill the view's bounds, so the rounded corners land on
        // the visible edges.
        transformations.add(CenterCrop())
        transformations.add(RoundedCorners(DensityUtils.dp2px(view.context, corners)))
    }
    if (circleCrop == true) {
        // A border width selects GlideCircleTransform; without one a plain CircleCrop is used and
        // borderColor is ignored.
        if (borderWidth != null) {
            transformations.add(
                GlideCircleTransform(
                    DensityUtils.dp2px(
                        view.context,
                        borderWidth
                    ),
                    view.context.resources.getColor(borderColor ?: android.R.color.white)
                )
            )
        } else {
            transformations.add(CircleCrop())
        }
    }
    // With no transformation bound, transform is not called and the request keeps Glide's own
    // defaults.
    if (transformations.isNotEmpty()) {
        builder = builder.transform(MultiTransformation(transformations))
    }

    builder.into(view)
}

@BindingAdapter("adapterImageUrl")
fun ImageView.adapterImageWidthAndHeight(url: String? = null) {
    // With a null URL no request is made and the view keeps whatever image it had.
    if (url == null) {
        return
    }
    Glide.with(context)
        .asBitmap()
        .load(url)
        .into(object : BitmapImageViewTarget(this) {
            override fun onResourceReady(
                resource: Bitmap,
                transition: Transition<in Bitmap>?
            ) {
                // The bitmap is set on the view first; only after that is the view resized.
                super.onResourceReady(resource, transition)

                // For a landscape bitmap the width comes from the view's current height at 16:9,
                // e.g. a height of 180 px gives 320 px. Square and portrait bitmaps get a fixed
                // 106 passed through dp2px.
                if (resource.width > resource.height) {
                    val layoutParams = layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.width = (height * 16 / 9.0f).toInt()
                    // Reassigning the mutated params through setLayoutParams makes the view
                    // request a new layout.
                    setLayoutParams(layoutParams)
                    // FIT_XY stretches the bitmap to the new bounds without keeping its aspect
                    // ratio.
                    scaleType = ImageView.ScaleType.FIT_XY
                    invalidate()
                } else {
                    val layoutParams = layoutParams
                    layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT
                    layoutParams.width = DensityUtils.dp2px(context, 106.0f)
                    setLayoutParams(layoutParams)
                    scaleType = ImageView.ScaleType.FIT_XY
                    invalidate()
                }
            }
        })

}
