package com.torlanex.messageimpl.po

/**
 * A kept conversation joined with its last message (the row of jgj_message_info whose msg_id is the
 * conversation's last_message_id): the conversation's fields, then the message's id, sender and time
 * (msgId 0 when that message is not kept).
 */
class InnerJoinGroupInfoPo {
    var groupId: Long? = null
    var groupName: String? = null
    var beUid: Long? = null
    var roleType: Int? = null
    var headPic: String? = null
    var unreadNum: Int? = null
    var isSticked: Int? = null
    var isNoDisturbed: Int? = null
    var createTime: Long? = null
    var lastMessageId: Long? = null
    var lastMessageJson: String? = null
    var lastAutoMessageId: Long? = null
    var lastClientMessageId: Long? = null
    var isActive: Int? = null
    var extendInfoJson: String? = null
    var groupOtherInfoJson: String? = null
    var pid: Long? = null
    var scene: String? = null
    var pay: Int? = null
    var businessInfo: String? = null
    var msgId: Long? = null
    var msgSender: Long? = null
    var sendTime: Long? = null

    /** The conversation's own fields. */
    fun toGroupInfoPo(): JgjGroupInfoPo = JgjGroupInfoPo().also {
        it.groupId = groupId; it.groupName = groupName; it.beUid = beUid; it.roleType = roleType; it.headPic = headPic
        it.unreadNum = unreadNum; it.isSticked = isSticked; it.isNoDisturbed = isNoDisturbed; it.createTime = createTime
        it.lastMessageId = lastMessageId; it.lastMessageJson = lastMessageJson; it.lastAutoMessageId = lastAutoMessageId
        it.lastClientMessageId = lastClientMessageId; it.isActive = isActive; it.extendInfoJson = extendInfoJson
        it.groupOtherInfoJson = groupOtherInfoJson; it.pid = pid; it.scene = scene; it.pay = pay; it.businessInfo = businessInfo
    }
}
