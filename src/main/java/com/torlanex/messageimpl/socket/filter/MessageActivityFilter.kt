package com.torlanex.messageimpl.socket.filter

import com.jz.common.interfaci.i.MsgCmdFilter
import com.torlanex.messageimpl.socket.MessageWebSocketClient

/** What the chat page hears: receipts, read marks, recalls, the other side's reads and new messages. */
class MessageActivityFilter : MsgCmdFilter {
    override fun filter(cmd: Int?): Boolean = cmd in PAGE_ACTIONS

    private companion object {
        val PAGE_ACTIONS = setOf(
            MessageWebSocketClient.ACTION_SEND, MessageWebSocketClient.ACTION_READ, MessageWebSocketClient.ACTION_RECALL,
            MessageWebSocketClient.ACTION_READ_ME, MessageWebSocketClient.ACTION_RECEIVE,
        )
    }
}
