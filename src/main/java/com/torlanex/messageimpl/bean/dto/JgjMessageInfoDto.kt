package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** One chat message as the API returns it. sendTime is in milliseconds or, with ten digits, seconds. */
class JgjMessageInfoDto {
    @SerializedName("msg_id") var msgId: Long? = null
    @SerializedName("group_id") var groupId: Long? = null
    @SerializedName("msg_type") var msgType: String? = null
    @SerializedName("msg_sender") var msgSender: Long? = null
    @SerializedName("send_time") var sendTime: Long? = null
    @SerializedName("msg_text") var msgText: String? = null
    /** 1 active, 4 recalled. */
    @SerializedName("is_active") var isActive: Int? = null
    @SerializedName("readed") var readed: Int? = null
    @SerializedName("sys_msg_type") var sysMsgType: String? = null
    @SerializedName("class_type") var classType: String? = null
    @SerializedName("client_msg_id") var clientMsgId: String? = null
    /** The message's content (text, picture, card…), kept as its JSON. */
    @SerializedName("data") var data: com.google.gson.JsonElement? = null
}
