package com.torlanex.messageimpl.socket

import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.jz.basic.json.JsonProxy
import com.jz.basic.log.LogProxy
import com.jz.common.interfaci.i.MsgCmdFilter
import com.jz.common.interfaci.i.OnMsgReceiveOrigin
import com.jz.common.interfaci.i.SocketMessageReceiveListener
import com.torlanex.messageimpl.bean.dto.JgjMessageInfoDto
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.uitls.MessageUtils

/**
 * The message module's side of the long connection. Every frame (from the socket, or an offline
 * batch fetched over HTTP and dispatched the same way) is `{action, code, msg, data}`; the action
 * names one of [ACTIONS] (a frame may carry its number as `cmd` instead). Received messages are
 * kept first, a sent message's receipt updates the kept one; then each registered listener whose
 * filter takes the action number hears (success, action, data).
 */
class MessageWebSocketClient internal constructor(
    private val listeners: Map<SocketMessageReceiveListener, MsgCmdFilter?>,
) : OnMsgReceiveOrigin {

    @JvmField
    @Volatile
    var mConnected = false

    override fun onSocketOpen(status: Int?, message: String?) {
        mConnected = true
        listeners.keys.toList().forEach { it.onSocketOpen(status, message) }
    }

    override fun onMessageReceive(message: String?) = dispatchReceivedMessage(message)

    override fun onSocketClose(code: Int, reason: String?) {
        mConnected = false
        DBMessageRepository.getInstance().updateMessagesFailedState()
        listeners.keys.toList().forEach { it.onSocketClose(code, reason) }
    }

    override fun onSocketError(t: Throwable?) {
        mConnected = false
        DBMessageRepository.getInstance().updateMessagesFailedState()
        listeners.keys.toList().forEach { it.onSocketError(t) }
    }

    fun dispatchReceivedMessage(text: String?) {
        val frame = try {
            JsonParser.parseString(text ?: return).asJsonObject
        } catch (e: Exception) {
            LogProxy.instance().e(TAG, "not a message frame: $text")
            return
        }
        val action = frame.get("action")?.takeIf { it.isJsonPrimitive }?.asString?.let { ACTIONS[it] }
            ?: frame.get("cmd")?.takeIf { it.isJsonPrimitive }?.asInt ?: return
        val success = (frame.get("code")?.takeIf { it.isJsonPrimitive }?.asInt ?: 0) == 0
        val data = frame.get("data")
        val payload: Any? = when (action) {
            ACTION_RECEIVE -> received(data)
            ACTION_SEND -> sent(frame, data, success)
            ACTION_RECALL, ACTION_READ_ME -> data?.takeIf { it.isJsonObject }?.let { message(it) }?.also { po ->
                if (action == ACTION_RECALL) {
                    DBMessageRepository.getInstance().updateMessageForReCallInfo(po.msgId ?: 0L, po.dataJson ?: "", 4)
                } else {
                    DBMessageRepository.getInstance().updateOtherReadMeMessageUnreadCount(po.msgId ?: 0L, po.groupId ?: 0L)
                }
            }
            else -> data
        }
        listeners.toList().forEach { (listener, filter) ->
            if (filter?.filter(action) != false) listener.onMessageReceive(success, action, payload)
        }
    }

    /** New messages: kept (with their conversations) and handed on as a list of JgjMessageInfoPo. */
    private fun received(data: JsonElement?): ArrayList<JgjMessageInfoPo> {
        val list = ArrayList<JgjMessageInfoPo>()
        data?.takeIf { it.isJsonArray }?.asJsonArray?.forEach { if (it.isJsonObject) list += message(it) }
        list.forEach { it.isActivte = MessageUtils.modifyMessageActive(it) }
        if (list.isNotEmpty()) DBMessageRepository.getInstance().insertMessage(list.toMutableList())
        return list
    }

    /** A sent message's receipt: the kept message takes its id and time (state 0), or state 2 when refused. */
    private fun sent(frame: JsonObject, data: JsonElement?, success: Boolean): JgjMessageInfoPo {
        val po = data?.takeIf { it.isJsonObject }?.let { message(it) } ?: JgjMessageInfoPo()
        if (po.clientMsgId == null) po.clientMsgId = frame.get("client_msg_id")?.takeIf { it.isJsonPrimitive }?.asString
        po.msgState = if (success) 0 else 2
        val clientMsgId = po.clientMsgId ?: return po
        if (success) {
            DBMessageRepository.getInstance().updateMessaageInfo(po.msgId, po.sendTime, clientMsgId, 0) {}
        } else {
            DBMessageRepository.getInstance().updateMessageState(2, clientMsgId)
        }
        return po
    }

    private fun message(json: JsonElement): JgjMessageInfoPo =
        JgjMessageInfoPo.createFromDto(JsonProxy.instance().gson().fromJson(json, JgjMessageInfoDto::class.java))

    companion object {
        private const val TAG = "MessageWebSocket"
        const val ACTION_SEND = 50
        const val ACTION_RECEIVED = 51
        const val ACTION_READ = 52
        const val ACTION_RECALL = 53
        const val ACTION_READ_ME = 55
        const val ACTION_RECEIVE = 70

        /** The frames' action names and their numbers. */
        @JvmField
        val ACTIONS = mapOf(
            "send" to ACTION_SEND, "received" to ACTION_RECEIVED, "read" to ACTION_READ,
            "recall" to ACTION_RECALL, "readMe" to ACTION_READ_ME, "receive" to ACTION_RECEIVE,
        )
    }
}
