package com.torlanex.messageimpl.bean

import com.torlanex.messageimpl.po.JgjMessageInfoPo

/** A chat message as the pages show it. isActivte: 1 active, 4 recalled; readed: 1 read (see JgjMessageInfoPo). */
class MessageInfoBean : java.io.Serializable {
    var msgId: Long? = null
    var groupId: Long? = null
    var msgType: String? = null
    var msgSender: Long? = null
    var sendTime: Long? = null
    var msgText: String? = null
    var isActivte: Int? = null
    var readed: Int? = null
    var readMemberCount: Int? = null
    var sysMsgType: String? = null
    var classType: String? = null
    var dataJson: String? = null
    var clientMsgId: String? = null
    var msgState: Int? = null
    /** The sender's name and head, once known (not kept with the message). */
    @Transient
    var userInfoBean: UserInfoBean? = null
    /** Whether the item was reported as shown once (the list's exposure mark; not kept). */
    @Transient
    var isDisplay: Boolean = false

    /** The page's mark of a message (5: holds a blocked word), kept in [isActivte]. */
    var activte: Int?
        @JvmName("readActivte") get() = isActivte
        @JvmName("writeActivte") set(value) { isActivte = value }

    @JvmName("clientMsgIdOf") fun getClientMsgId(): String? = clientMsgId
    @JvmName("msgIdOf") fun getMsgId(): Long? = msgId
    @JvmName("msgStateOf") fun getMsgState(): Int? = msgState
    @JvmName("sendTimeOf") fun getSendTime(): Long? = sendTime

    companion object {
        fun createFromPo(po: JgjMessageInfoPo): MessageInfoBean = MessageInfoBean().apply {
            msgId = po.msgId
            groupId = po.groupId
            msgType = po.msgType
            msgSender = po.msgSender
            sendTime = po.sendTime
            msgText = po.msgText
            isActivte = po.isActivte
            readed = po.readed
        }

        /** A kept or received message as the chat page lists it, in sending state [msgState]. */
        fun createFromPo(po: JgjMessageInfoPo, msgState: Int): MessageInfoBean =
            createFromInnerPo(po).apply { this.msgState = msgState }

        /** With what the chat page needs too: the data, client id, state and read marks. */
        fun createFromInnerPo(po: JgjMessageInfoPo): MessageInfoBean = createFromPo(po).apply {
            readMemberCount = po.readMemberCount
            sysMsgType = po.sysMsgType
            classType = po.classType
            dataJson = po.dataJson
            clientMsgId = po.clientMsgId
            msgState = po.msgState
        }
    }
}
