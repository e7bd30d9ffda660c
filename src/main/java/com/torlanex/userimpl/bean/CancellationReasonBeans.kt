package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName

/** One group of reasons for deleting the account, with its reasons. */
data class CancellationReasonList(
    @SerializedName("name")
    val name: String = "",
    @SerializedName("list")
    val list: List<CancellationReasonBean> = emptyList(),
)

/** One reason for deleting the account, or ([isTitle]) the name of a group; [isCheck] is the user's pick. */
data class CancellationReasonBean(
    @SerializedName("name")
    val name: String = "",
    var isCheck: Boolean = false,
    val isTitle: Boolean = false,
)
