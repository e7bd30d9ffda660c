package com.torlanex.messageimpl.uitls

import com.torlanex.messageimpl.bean.MessageInfoBean

/** What a chat page does with the long-press menu of a message. */
interface IMessageLongClickMenu {
    fun copy(messageInfoBean: MessageInfoBean)

    fun reCall(messageInfoBean: MessageInfoBean)

    fun resend(messageInfoBean: MessageInfoBean)

    fun delete(messageInfoBean: MessageInfoBean)
}
