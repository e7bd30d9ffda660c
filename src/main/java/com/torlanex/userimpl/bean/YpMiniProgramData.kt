package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** Whether the login page offers the mini program (service/auth/notice-turn-on): [turnOn] 1 shows it. */
data class YpMiniProgramData(
    @SerializedName("turn_on")
    val turnOn: Int? = null,
    @SerializedName("mini_info")
    val miniInfo: YpMiniInfo? = null,
)

/** The mini program to open: its original id, page path and the guide picture. */
data class YpMiniInfo(
    @SerializedName("app_id")
    val appId: String? = null,
    @SerializedName("path")
    val path: String? = null,
    @SerializedName("image_path")
    val imagePath: String? = null,
)
