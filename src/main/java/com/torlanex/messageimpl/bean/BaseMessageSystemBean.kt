package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** What every system message's data names: its sender's head and name, and its title and text. */
open class BaseMessageSystemBean {
    @SerializedName("sender_header_url")
    var senderHeaderUrl: String? = null

    @SerializedName("sender_name")
    var senderName: String? = null

    @SerializedName("title")
    var title: String? = null

    @SerializedName("content")
    var content: String? = null
}
