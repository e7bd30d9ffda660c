package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/**
 * Whether a resume exchange may be asked for in a chat (can_send), and the user's resume files to
 * pick from; userType is the asking side's (set by the caller, 2 asks for the other's resume).
 */
class MessageCheckUserExchangeWorkCard {
    @SerializedName("can_send")
    var canSend: Boolean = false

    @SerializedName("work_card_urls")
    var workCardUrls: MutableList<WorkCardUrlBean>? = null

    var userType: Int = 0
}
