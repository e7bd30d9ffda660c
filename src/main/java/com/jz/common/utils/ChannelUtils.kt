package com.jz.common.utils

import android.content.Context

/** The app's sales channel, as the SDKs are told at start: the one LogNetworkUtil reads (the APK's channel, else the manifest's). */
object ChannelUtils {
    @JvmStatic
    fun getChannelValue(context: Context?): String? = LogNetworkUtil.getChannelValue()
}
