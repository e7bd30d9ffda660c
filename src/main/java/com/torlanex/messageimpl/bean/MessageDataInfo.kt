package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The data of a text message (also of drafts and local notices). */
class MessageDataInfo(
    @SerializedName("text") var text: String? = null,
)
