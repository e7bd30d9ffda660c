package com.torlanex.messageimpl.uitls

import com.torlanex.messageimpl.bean.MessageTypeConfigBean

/** Which message types may be recalled, from the chat configuration (recall 1); a type it does not name may not. */
object MessageTypeRecallUtils {

    @Volatile
    private var recall: Map<String, Int> = emptyMap()

    fun initConfigs(configs: List<MessageTypeConfigBean>?) {
        recall = configs.orEmpty().filter { it.msgType != null }.associate { it.msgType!! to (it.recall ?: 0) }
    }

    fun isRecallable(msgType: String?): Boolean = recall[msgType ?: ""] == 1
}
