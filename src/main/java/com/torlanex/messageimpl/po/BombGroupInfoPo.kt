package com.torlanex.messageimpl.po

/**
 * A kept conversation about a recruitment, for that recruitment's chat list: the conversation, its
 * last message's id (msgId 0 when not kept) and the recruitment ids it belongs to (bombPid).
 */
class BombGroupInfoPo {
    var groupId: Long? = null
    var groupName: String? = null
    var beUid: Long? = null
    var headPic: String? = null
    var unreadNum: Int? = null
    var lastMessageId: Long? = null
    var lastMessageJson: String? = null
    var msgId: Long? = null
    var sendTime: Long? = null
    var bombPid: String? = null
}
