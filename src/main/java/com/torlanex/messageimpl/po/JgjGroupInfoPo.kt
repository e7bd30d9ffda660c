package com.torlanex.messageimpl.po

import com.jz.basic.json.JsonProxy
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto

/**
 * A conversation as the app keeps it: the group's fields, its last message (id and JSON), the last
 * auto-reply and client message ids, and its extension and other-side info as JSON.
 */
class JgjGroupInfoPo {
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
    /** The recruitment, scene and payment set on the conversation here (they override its extension). */
    var pid: Long? = null
    var scene: String? = null
    var pay: Int? = null
    /** The recruiter's decisions kept here (BusinessInfo JSON; they override its other info's). */
    var businessInfo: String? = null

    companion object {
        fun createFromDto(dto: JgjGroupInfoDto): JgjGroupInfoPo = JgjGroupInfoPo().apply {
            val group = dto.groupInfo
            groupId = group?.groupId
            groupName = group?.groupName
            beUid = group?.beUid
            roleType = group?.roleType
            headPic = group?.headPic
            unreadNum = group?.unreadNum
            isSticked = group?.isSticked
            isNoDisturbed = group?.isNoDisturbed
            createTime = group?.createTime
            lastMessageId = dto.lastMessageInfo?.msgId
            lastMessageJson = dto.lastMessageInfo?.let {
                JsonProxy.instance().toJson(JgjMessageInfoPo.createFromDto(it))
            }
            extendInfoJson = dto.extendInfo?.let { JsonProxy.instance().toJson(it) }
            groupOtherInfoJson = dto.groupOtherInfo?.let { JsonProxy.instance().toJson(it) }
        }
    }
}
