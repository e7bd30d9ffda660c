package com.jz.common.webview

/**
 * What the app's web pages (H5Activity, YPH5Activity) offer the native functions their page calls
 * and their web view: the page's parameters, the camera, the page name for event marks, the
 * loading progress, the bars and a payment's outcome.
 */
interface IH5BridgeConnection {
    fun getH5ParamsBean(): H5ParamsBean?
    fun openSystemCamera()
    fun openSystemCameraForUpImg(isCA: Boolean)
    fun setMarkPageName(markPageName: String?)
    fun onProgressChanged(progress: Int)
    fun setBarStyle(authorizeForWeb: Boolean, backgroundColor: Int, isDarkForeground: Boolean)
    fun setFullScreen(fullScreen: Boolean)
    fun onPayResult(succeed: Boolean)
}
