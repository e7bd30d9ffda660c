package com.jz.basic.imageloader

/** How ImageLoaderProxy shows one image: placeholder, failure picture, rounded corners. */
class ImageLoaderOption {
    /** Drawable shown while loading (0: none). */
    var resPlaceHolder: Int = 0

    /** Drawable shown when the image cannot be loaded (0: none). */
    var resFail: Int = 0

    /** Corner radius in px (0: square corners). */
    var roundingRadius: Int = 0

    /** Crops to a circle. */
    var isCircle: Boolean = false

    /** The image is an animated GIF (Glide plays a GIF it finds by its bytes as it loads). */
    var isGif: Boolean = false

    fun asGif() = apply { isGif = true }

    /** Fills the view, cropped at the centre. */
    var isCenterCrop: Boolean = false

    fun asCenterCrop() = apply { isCenterCrop = true }

    /** The failure picture, as the callers set it in a builder block. */
    @JvmName("withResFail")
    fun setResFail(res: Int) = apply { resFail = res }
}
