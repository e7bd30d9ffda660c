package com.daltato.pointer.entity

import android.app.Activity
import android.app.Application
import com.daltato.pointer.volcengine.deeplink.IDeepALink

/** What the trackers are started with. */
data class PointInitEntity(
    val application: Application,
    val activity: Activity? = null,
    val appId: String = "",
    val appName: String = "",
    val userId: String = "",
    val userName: String = "",
    val uuid: String = "",
    val deviceId: String? = null,
    val channel: String? = null,
    val pointUploadUrl: String? = null,
    val androidIdEnable: Boolean? = null,
    val link: IDeepALink? = null,
    val slsCacheFilePath: String? = null,
)
