package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** A setting of the user's profile (user/get-user-info-config): [config] status 1 on. */
data class UserSetConfig(
    @SerializedName("config")
    val config: Config? = null,
) {
    data class Config(
        @SerializedName("status")
        val status: Int = 0,
    )
}
