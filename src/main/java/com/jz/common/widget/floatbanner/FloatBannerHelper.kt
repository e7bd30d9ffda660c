package com.jz.common.widget.floatbanner

/** The float banners' state for the app's run: positions the user closed (position → true) stay hidden. */
object FloatBannerHelper {
    @JvmField
    val mFloatStateMap: MutableMap<String?, Boolean> = HashMap()
}
