package com.jz.common.utils

import android.content.Context
import android.util.TypedValue
import com.jz.common.BaseCommonApplication

/** Sizes on this screen: dp and sp to pixels (with the app's resources when no context is given) and the screen's size. */
object DensityUtils {

    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.resources.displayMetrics).toInt()

    @JvmStatic
    fun dp2px(context: Context, dpValue: Int): Int = dp2px(context, dpValue.toFloat())

    @JvmStatic
    fun dp2px(dpValue: Float): Int = dp2px(BaseCommonApplication.getInstance(), dpValue)

    @JvmStatic
    fun dp2px(dpValue: Int): Int = dp2px(dpValue.toFloat())

    @JvmStatic
    fun sp2px(context: Context, spValue: Float): Int =
        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.resources.displayMetrics).toInt()

    @JvmStatic
    fun getScreenWidth(context: Context): Int = context.resources.displayMetrics.widthPixels

    @JvmStatic
    fun getScreenHeight(context: Context): Int = context.resources.displayMetrics.heightPixels
}
