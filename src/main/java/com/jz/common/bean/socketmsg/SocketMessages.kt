package com.jz.common.bean.socketmsg

import com.google.gson.annotations.SerializedName
import com.jz.common.bean.SocketReq

/**
 * A frame the find-work home hears on the long connection: its command and its payload, a JSON
 * text that names a recruitment ([FindWorkInfo]) to offer the user.
 */
class SocketReceiveMessage(
    @SerializedName("cmd") var cmd: Int? = null,
    @SerializedName("data") var data: String = "",
)

/** The recruitment a pushed frame names. */
class FindWorkInfo(@SerializedName("pid") var pid: Long? = null)

/**
 * The find-work home's page state sent over the long connection: the state is the frame's command
 * (3 the page opened, 5 its visibility), with the page type (1 shown, 0 away) as data.
 */
object SocketSendMessageData {
    @JvmStatic
    fun createSendData(status: Int, pageType: Int): SocketReq =
        SocketReq(status, mapOf("page_type" to pageType))
}
