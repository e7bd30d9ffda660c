package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** A reason offered for marking a worker unsuitable in a chat: its id and text. */
class MessageUninterestedReasonBean(
    @SerializedName("id") var id: Long? = null,
    @SerializedName("reason") var reason: String? = null,
)
