package com.jz.basic.tools

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.graphics.drawable.DrawableCompat

object DrawableTools {
    /** A drawable (vector or not) with its bounds set to its own size. */
    @JvmStatic
    fun getVectorDrawable(context: Context, resId: Int): Drawable =
        ThemeUtils.getDrawable(context, resId).mutate().also { it.setBounds(0, 0, it.intrinsicWidth, it.intrinsicHeight) }

    /** As [getVectorDrawable], tinted [color]. */
    @JvmStatic
    fun getVectorColorDrawable(context: Context, resId: Int, color: Int): Drawable {
        val d = DrawableCompat.wrap(getVectorDrawable(context, resId)).mutate()
        DrawableCompat.setTint(d, color)
        return d
    }
}
