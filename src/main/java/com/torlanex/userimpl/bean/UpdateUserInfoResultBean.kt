package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** The answer to a profile update: the avatar's address as now stored. */
data class UpdateUserInfoResultBean(
    @SerializedName("avatar")
    val avatar: String? = null,
)
