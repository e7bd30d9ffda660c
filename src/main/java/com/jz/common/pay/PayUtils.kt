package com.jz.common.pay

import com.jz.common.pay.wxapi.WXAPIConfig

/** Checks the payment and sharing flows make before handing over to another app. */
object PayUtils {
    /** Whether WeChat is installed (the WeChat open SDK's answer; false without the SDK handle). */
    @JvmStatic
    fun checkInstalledWechatApp(): Boolean = WXAPIConfig.getWXAPI()?.isWXAppInstalled ?: false
}
