package com.torlanex.messageimpl.bean

import com.torlanex.messageimpl.bean.dto.JgjMessageConfigsDto

/** How a message type behaves: shown as a conversation's last message (listShow 1), may be recalled (recall 1). */
class MessageTypeConfigBean(val msgType: String?, val listShow: Int?, val recall: Int?) {
    companion object {
        fun createFromDto(dto: JgjMessageConfigsDto.MsgType) = MessageTypeConfigBean(dto.msgType, dto.listShow, dto.recall)
    }
}
