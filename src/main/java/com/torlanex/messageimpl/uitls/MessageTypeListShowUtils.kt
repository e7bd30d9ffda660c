package com.torlanex.messageimpl.uitls

import com.torlanex.messageimpl.bean.MessageTypeConfigBean

/**
 * Which message types may stand as a conversation's last message in the list, from the chat
 * configuration. A type the configuration does not name shows (1).
 */
object MessageTypeListShowUtils {

    @Volatile
    private var listShow: Map<String, Int> = emptyMap()

    fun initConfigs(configs: List<MessageTypeConfigBean>?) {
        listShow = configs.orEmpty().filter { it.msgType != null }
            .associate { it.msgType!! to (it.listShow ?: 0) }
    }

    /** 1 when a message of [msgType] may stand as a conversation's last message. */
    fun getListShowValue(msgType: String?): Int = listShow[msgType ?: ""] ?: 1
}
