package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** One reason the user gives for being contacted by phone (service/system/content/tel-content). */
data class ContactReasonDataBean(
    @SerializedName("id")
    val id: Int = 0,
    @SerializedName("content")
    val content: String? = null,
)
