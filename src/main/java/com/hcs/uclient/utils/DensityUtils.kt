package com.hcs.uclient.utils

import android.content.Context

/** The old app's name for the density tools, which the common layer holds (an object, so Java callers reach it too). */
object DensityUtils {
    @JvmStatic
    fun dp2px(context: Context, dpValue: Float): Int = com.jz.common.utils.DensityUtils.dp2px(context, dpValue)

    @JvmStatic
    fun dp2px(context: Context, dpValue: Int): Int = com.jz.common.utils.DensityUtils.dp2px(context, dpValue)

    @JvmStatic
    fun getScreenWidth(context: Context): Int = com.jz.common.utils.DensityUtils.getScreenWidth(context)
}
