package com.jz.common.utils

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.graphics.Paint
import android.view.View
import com.jz.common.mamanger.SetupConfigManager

/**
 * The app's gray theme (days of mourning): when the backend's app_theme is "1" (or "gray"),
 * views drawn through [setGray] lose their colours.
 */
object GrayViewUtil {

    /** Whether the backend asks for the gray theme now. */
    @JvmStatic
    fun isGrayTheme(): Boolean = SetupConfigManager.raw("app_theme")?.trim()?.let { it == "1" || it.equals("gray", true) } == true

    /** Draws [view] (and its children) in grays when the gray theme is on; in colour otherwise. */
    @JvmStatic
    fun setGray(view: View?) {
        view ?: return
        if (isGrayTheme()) {
            val paint = Paint().apply { colorFilter = ColorMatrixColorFilter(ColorMatrix().apply { setSaturation(0f) }) }
            view.setLayerType(View.LAYER_TYPE_HARDWARE, paint)
        } else if (view.layerType == View.LAYER_TYPE_HARDWARE) {
            view.setLayerType(View.LAYER_TYPE_NONE, null)
        }
    }
}
