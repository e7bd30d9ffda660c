package com.torlanex.messageimpl.repo

import com.jz.common.bean.SocketReq
import com.jz.common.mamanger.UserManager
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.ReceivedMessageDataInfo
import com.torlanex.messageimpl.bean.SocketMessageBean
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.socket.MessageWebSocketClient
import com.torlanex.messageimpl.socket.MessageWebSocketManager
import com.torlanex.messageimpl.uitls.ConstructorMessageInfoUtils
import java.util.concurrent.atomic.AtomicLong

/**
 * Sends the user's messages and marks over the socket: a message is kept first (state 1 sending, or
 * 3 when it only stays on this phone) and listed; the backend's receipt (action 50) gives it its id.
 * Frames: `{cmd, seq, need_response, data}`, cmd one of MessageWebSocketClient's action numbers.
 */
class SendMessageRepository private constructor() {

    private val lastClientMsgId = AtomicLong()

    /** A new client id: numeric, rising, unique on this phone. */
    private fun newClientMsgId(): String {
        val now = System.currentTimeMillis() * 1000
        return lastClientMsgId.updateAndGet { maxOf(it + 1, now) }.toString()
    }

    fun getSocketMessageBean(
        data: Any?,
        groupInfo: GroupInfoBean?,
        messageType: String,
        clientMsgId: String? = null,
        classType: Int = 1,
    ): SocketMessageBean = SocketMessageBean().apply {
        groupId = groupInfo?.groupId
        beUid = groupInfo?.beUid
        this.classType = classType.toString()
        msgType = messageType
        msgSender = UserManager.getUserId().toLongOrNull()
        sendTime = System.currentTimeMillis()
        this.clientMsgId = clientMsgId ?: newClientMsgId()
        this.data = data
    }

    /** Sends a message frame; false without a connection (the message stays failed until resent). */
    fun sendMessage(bean: SocketMessageBean): Boolean {
        val sent = MessageWebSocketManager.getInstance()
            .send(SocketReq(MessageWebSocketClient.ACTION_SEND, bean, bean.clientMsgId ?: newClientMsgId()), null)
        if (!sent) bean.clientMsgId?.let { DBMessageRepository.getInstance().updateMessageState(2, it) }
        return sent
    }

    /**
     * A message of [msgType] with [data], kept in the conversation and, unless [msgState] is 3 (kept
     * on this phone only), sent; returns it as the page lists it.
     */
    fun sendTextMessage(
        data: Any?,
        groupInfo: GroupInfoBean?,
        msgType: String = "text",
        classType: Int = 1,
        msgState: Int = 1,
    ): MessageInfoBean {
        val bean = getSocketMessageBean(data, groupInfo, msgType, null, classType)
        val message = keep(bean, msgState)
        if (msgState != 3 && !sendMessage(bean)) return ConstructorMessageInfoUtils.getInstance().getTextBean(bean, 2)
        return message
    }

    /** A picture or voice message: kept as sending; it goes out once its file is uploaded. */
    fun sendVoiceAndImageMessage(data: Any?, groupInfo: GroupInfoBean?, msgType: String): MessageInfoBean =
        keep(getSocketMessageBean(data, groupInfo, msgType), 1)

    private fun keep(bean: SocketMessageBean, msgState: Int): MessageInfoBean {
        val message = ConstructorMessageInfoUtils.getInstance().getTextBean(bean, msgState)
        DBMessageRepository.getInstance().insertMessage(JgjMessageInfoPo.createFromBean(message))
        DBMsgConversationRepository.getInstance().updateLastClientMessageId(bean.clientMsgId?.toLongOrNull(), bean.groupId)
        return message
    }

    /** Tells the backend these messages arrived (one frame per conversation). */
    fun sendReceivedMessage(list: List<ReceivedMessageDataInfo>) {
        list.forEach { MessageWebSocketManager.getInstance().send(SocketReq(MessageWebSocketClient.ACTION_RECEIVED, it), null) }
        DBMessageRepository.getInstance().updateReceivedState(list.flatMap { it.msgIds.orEmpty() }.filterNotNull().toMutableList())
    }

    /** Marks the other side's unread messages among [list] read, here and at the backend. */
    fun sendReadMessage(list: List<MessageInfoBean>?) =
        sendRead(list.orEmpty().filter { it.readed != 1 }.map { Triple(it.groupId, it.msgId, it.msgSender) })

    fun sendReadMessagePo(list: List<JgjMessageInfoPo>?) =
        sendRead(list.orEmpty().filter { it.readed != 1 }.map { Triple(it.groupId, it.msgId, it.msgSender) })

    private fun sendRead(messages: List<Triple<Long?, Long?, Long?>>) {
        val me = UserManager.getUserId().toLongOrNull()
        messages.filter { it.third != me && (it.second ?: 0L) > 0 }.groupBy { it.first }.forEach { (groupId, items) ->
            val ids = items.mapNotNull { it.second }
            DBMessageRepository.getInstance().updateReadState(ids.toMutableList())
            MessageWebSocketManager.getInstance().send(
                SocketReq(MessageWebSocketClient.ACTION_READ, mapOf("group_id" to groupId, "msg_ids" to ids)), null
            )
        }
    }

    /** Asks the backend to recall the user's message [msgId]; its broadcast (action 53) recalls it here. */
    fun sendReCallMessage(msgId: Long?, groupInfo: GroupInfoBean?): Boolean {
        if ((msgId ?: 0L) <= 0L) return false
        return MessageWebSocketManager.getInstance().send(
            SocketReq(MessageWebSocketClient.ACTION_RECALL, mapOf("group_id" to groupInfo?.groupId, "msg_id" to msgId)), null
        )
    }

    companion object {
        private val INSTANCE = SendMessageRepository()

        @JvmStatic
        fun getInstance(): SendMessageRepository = INSTANCE
    }
}
