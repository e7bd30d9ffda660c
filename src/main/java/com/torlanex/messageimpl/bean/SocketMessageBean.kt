package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** A chat message as it goes out over the socket (the `data` of a send frame). */
class SocketMessageBean {
    @SerializedName("group_id") var groupId: Long? = null
    @SerializedName("be_uid") var beUid: Long? = null
    @SerializedName("class_type") var classType: String? = null
    @SerializedName("msg_type") var msgType: String? = null
    @SerializedName("msg_sender") var msgSender: Long? = null
    @SerializedName("send_time") var sendTime: Long? = null
    @SerializedName("client_msg_id") var clientMsgId: String? = null
    @SerializedName("data") var data: Any? = null
}
