/*
 * Replays offline one-to-one messages through the live socket path. A successful response with a
 * non-empty list is rewrapped as a MessageRespRoo with action "receive", serialised to JSON and
 * handed to the web-socket client's dispatchReceivedMessage. Failed or empty responses are
 * dropped.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.MessageRespRoo
import com.torlanex.messageimpl.bean.dto.JgjOffLineMessageDto
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.jz.basic.json.JsonProxy
import com.jz.scaffold.keel.bean.RespRoot

internal object OffLineMessageCallback : (RespRoot<JgjOffLineMessageDto>) -> Unit {
    override fun invoke(respRoot: RespRoot<JgjOffLineMessageDto>) {
        if (respRoot.success()) {
            if (!respRoot.data?.list.isNullOrEmpty()) {
                //1:1消息作为receive进行分发
                val messageRespRoo = MessageRespRoo<List<*>>()
                messageRespRoo.code = respRoot.code
                messageRespRoo.data = respRoot.data.list
                messageRespRoo.action = "receive"
                messageRespRoo.msg = respRoot.msg
                // The JSON string carries the code and msg fields of the HTTP response along with
                // the message list.
                val changeToJson = JsonProxy.instance().toJson(messageRespRoo)
                MessageWebSocketManager.getInstance().webSocketClient.dispatchReceivedMessage(
                    changeToJson
                )
            }
        }
    }
}
