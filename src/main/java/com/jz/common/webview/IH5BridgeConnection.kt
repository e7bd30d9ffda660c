package com.jz.common.webview

/**
 * What the app's web pages (H5Activity, YPH5Activity) offer the native functions their page calls:
 * the page's parameters, the camera and the page name for event marks.
 */
interface IH5BridgeConnection {
    fun getH5ParamsBean(): H5ParamsBean?
    fun openSystemCamera()
    fun openSystemCameraForUpImg(isCA: Boolean)
    fun setMarkPageName(markPageName: String?)
}
