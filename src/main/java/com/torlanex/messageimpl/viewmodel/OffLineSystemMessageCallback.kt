/*
 * Replays offline system messages the same way as one-to-one ones. A successful, non-empty list is
 * wrapped as a MessageRespRoo with action "receive", turned into JSON and dispatched to the
 * web-socket client. Failed or empty responses are dropped.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.MessageRespRoo
import com.torlanex.messageimpl.bean.dto.JgjOffLineMessageDto
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.jz.basic.json.JsonProxy
import com.jz.scaffold.keel.bean.RespRoot

internal object OffLineSystemMessageCallback : (RespRoot<JgjOffLineMessageDto>) -> Unit {
    override fun invoke(respRoot: RespRoot<JgjOffLineMessageDto>) {
        if (respRoot.success()) {
            if (!respRoot.data?.list.isNullOrEmpty()) {
                //系统消息作为receive进行分发
                val messageSysRoo = MessageRespRoo<List<*>>()
                messageSysRoo.code = respRoot.code
                messageSysRoo.data = respRoot.data.list
                messageSysRoo.action = "receive"
                messageSysRoo.msg = respRoot.msg
                // The JSON string carries the code and msg fields of the HTTP response along with
                // the message list.
                val changeToJson = JsonProxy.instance().toJson(messageSysRoo)
                MessageWebSocketManager.getInstance().webSocketClient.dispatchReceivedMessage(
                    changeToJson
                )
            }
        }
    }
}
