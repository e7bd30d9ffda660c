package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** The receipt of messages received in one conversation, sent back over the socket. */
class ReceivedMessageDataInfo {
    @SerializedName("group_id")
    var groupId: Long? = null

    @SerializedName("class_type")
    var classType: String? = null

    @SerializedName("msg_ids")
    var msgIds: ArrayList<Long?>? = null
}
