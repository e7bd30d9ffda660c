package com.torlanex.messageimpl.bean.item

import com.google.gson.annotations.SerializedName

/** A help article of the backend (by code): the chat page's anti-fraud guide. Title and content may hold HTML. */
class MessageHelpBean {
    @SerializedName("title")
    var title: String = ""

    @SerializedName("content")
    var content: String = ""

    @SerializedName("safe_tips")
    var safeTips: String = ""
}
