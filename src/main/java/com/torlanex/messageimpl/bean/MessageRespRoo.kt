package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/** A message frame as the socket client dispatches it: the action's name, the code, message and data. */
class MessageRespRoo<T> {
    @SerializedName("code") var code: Int = 0
    @SerializedName("msg") var msg: String? = null
    @SerializedName("action") var action: String? = null
    @SerializedName("data") var data: T? = null
}
