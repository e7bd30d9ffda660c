package com.torlanex.messageimpl.uitls

import com.jz.basic.json.JsonProxy
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.SocketMessageBean

/** Turns an outgoing message into the one the page lists and the store keeps. */
class ConstructorMessageInfoUtils private constructor() {

    /** [msgState]: 1 sending, 2 failed, 3 kept locally only (draft, notice). */
    fun getTextBean(bean: SocketMessageBean, msgState: Int = 1): MessageInfoBean = MessageInfoBean().apply {
        groupId = bean.groupId
        msgType = bean.msgType
        msgSender = bean.msgSender
        sendTime = bean.sendTime
        clientMsgId = bean.clientMsgId
        classType = bean.classType
        dataJson = bean.data?.let { JsonProxy.instance().toJson(it) }
        msgText = (bean.data as? MessageDataInfo)?.text
        isActivte = 1
        readed = 1
        this.msgState = msgState
    }

    companion object {
        private val INSTANCE = ConstructorMessageInfoUtils()

        @JvmStatic
        fun getInstance(): ConstructorMessageInfoUtils = INSTANCE
    }
}
