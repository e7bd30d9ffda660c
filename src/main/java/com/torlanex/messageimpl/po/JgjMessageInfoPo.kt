package com.torlanex.messageimpl.po

import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.dto.JgjMessageInfoDto

/**
 * A chat message as the app keeps it. isActivte: 1 active, 4 recalled; readed: 1 read; msgState: 0
 * sent, 1 sending, 2 failed, 3 draft; readMemberCount above 0: the other side read it.
 */
class JgjMessageInfoPo {
    var msgId: Long? = null
    var groupId: Long? = null
    var msgType: String? = null
    var msgSender: Long? = null
    var sendTime: Long? = null
    var msgText: String? = null

    @get:JvmName("getIsActivte")
    var isActivte: Int? = null
    var readed: Int? = null
    var received: Int? = null
    var readMemberCount: Int? = null
    var sysMsgType: String? = null
    var classType: String? = null
    var dataJson: String? = null
    var clientMsgId: String? = null
    var msgState: Int? = null

    /** The active state, as the callers that read it as a call take it. */
    fun isActivte(): Int? = isActivte

    companion object {
        fun createFromDto(dto: JgjMessageInfoDto): JgjMessageInfoPo = JgjMessageInfoPo().apply {
            msgId = dto.msgId
            groupId = dto.groupId
            msgType = dto.msgType
            msgSender = dto.msgSender
            sendTime = dto.sendTime
            msgText = dto.msgText
            isActivte = dto.isActive
            readed = dto.readed
            sysMsgType = dto.sysMsgType
            classType = dto.classType
            clientMsgId = dto.clientMsgId
            dataJson = dto.data?.takeUnless { it.isJsonNull }?.toString()
        }

        fun createFromBean(bean: MessageInfoBean): JgjMessageInfoPo = JgjMessageInfoPo().apply {
            msgId = bean.msgId
            groupId = bean.groupId
            msgType = bean.msgType
            msgSender = bean.msgSender
            sendTime = bean.sendTime
            msgText = bean.msgText
            isActivte = bean.isActivte
            readed = bean.readed
            classType = bean.classType
            dataJson = bean.dataJson
            clientMsgId = bean.clientMsgId
            msgState = bean.msgState
        }
    }
}
