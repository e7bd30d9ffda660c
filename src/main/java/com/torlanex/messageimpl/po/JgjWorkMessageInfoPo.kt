package com.torlanex.messageimpl.po

/**
 * A public entry of the conversation list (table jgj_work_message_info), such as the job replies'
 * entry -102: its name, last message (JSON), unread count, active state and time.
 */
class JgjWorkMessageInfoPo {
    var groupId: Long? = null
    var groupName: String? = null
    var lastMessageJson: String? = null
    var unreadNum: Int? = null
    var isActive: Int? = null
    var createTime: Long? = null
}
