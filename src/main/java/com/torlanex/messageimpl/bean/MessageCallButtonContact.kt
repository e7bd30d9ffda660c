package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The chat page's call button as the backend words it for a conversation and role. */
class MessageCallButtonContact {
    @SerializedName("button")
    var button: String? = null
}
