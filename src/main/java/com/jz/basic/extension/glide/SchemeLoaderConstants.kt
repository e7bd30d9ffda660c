package com.jz.basic.extension.glide

import android.net.Uri
import androidx.annotation.ColorInt

/**
 * 自定义scheme loader 的常量
 */
object SchemeLoaderConstants {
    object Scheme {
        const val GENE = "gene"
    }

    object Host {
        const val RASTERIZE_TEXT = "rasterize.text"
    }

    object Path {
        const val CENTER = "/center"
    }

    /**
     * buildTextProfilePictureLink always appends all four keys. A null border, radius or color
     * becomes an empty value rather than a missing parameter, and the color is written as eight
     * hex digits, e.g. 0xFF00FF00 gives #FF00FF00.
     */
    object ParamKey {
        const val PAYLOAD = "payload"
        const val BORDER = "border"
        const val RADIUS = "radius"
        const val PRIMARY_COLOR = "primary-color"
    }

    /**
     * 构建文字头像的链接
     */
    @JvmOverloads
    fun buildTextProfilePictureLink(payload: String?, border: Int?, radius: Int?, @ColorInt color: Int? = null): Uri =
        Uri.Builder().scheme(Scheme.GENE).authority(Host.RASTERIZE_TEXT).path(Path.CENTER)
            .appendQueryParameter(ParamKey.PAYLOAD, payload)
            .appendQueryParameter(ParamKey.BORDER, border?.toString() ?: "")
            .appendQueryParameter(ParamKey.RADIUS, radius?.toString() ?: "")
            .appendQueryParameter(ParamKey.PRIMARY_COLOR,  if (color == null) "" else String.format("#%08X", color))
            .build()
}
