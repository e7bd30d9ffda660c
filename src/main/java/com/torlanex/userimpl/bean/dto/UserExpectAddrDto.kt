package com.torlanex.userimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** One city of the worker's expected work areas; [code] may carry a prefix before its last "_". */
data class UserExpectAddrDto(
    @SerializedName("code")
    val code: String = "",
    @SerializedName("name")
    val name: String? = null,
)
