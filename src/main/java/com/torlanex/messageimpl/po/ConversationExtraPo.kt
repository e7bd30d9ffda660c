package com.torlanex.messageimpl.po

/**
 * What the app keeps beside a conversation (table conversation_extra): the last message id when its
 * history was cleared (or last pulled), when a job or worker was recommended in it, whether its work
 * card was shown.
 */
class ConversationExtraPo {
    var conversation: Long? = null
    var lastMsgId: Long? = null
    var recommendJobTime: Long? = null
    var recommendWorkerTime: Long? = null
    var workCardDisplayed: Int? = null
}
