package com.jz.common.utils

/** The help centre's articles, on the app's H5 host. */
object CommonHelpCenterUtil {
    /** Opens the help centre's article [id]. */
    @JvmStatic
    fun jumpToHelpCenterNew(id: Int) = CommonH5NavigationUtil.jumpToWebView(CommonH5NavigationUtil.H5_HOST + "help/center/detail?id=$id")
}
