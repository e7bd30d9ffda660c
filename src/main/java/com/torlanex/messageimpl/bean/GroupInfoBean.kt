package com.torlanex.messageimpl.bean

import com.jz.basic.json.JsonProxy
import com.torlanex.messageimpl.bean.dto.ExtendInfo
import com.torlanex.messageimpl.bean.dto.BusinessInfo
import com.torlanex.messageimpl.bean.dto.GroupOtherInfo
import com.torlanex.messageimpl.helper.JgjGroupInfoDaoHelper
import com.torlanex.messageimpl.po.BombGroupInfoPo
import com.torlanex.messageimpl.po.InnerJoinGroupInfoPo
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.po.JgjMessageInfoPo

/** A conversation as the message list shows it. */
class GroupInfoBean : java.io.Serializable {
    var groupId: Long? = null
    var groupName: String? = null
    /** The other side's user id. */
    var beUid: Long? = null
    /** The user's role in this conversation: 1 worker, 2 recruiter. */
    var roleType: Int? = null
    var headPic: String? = null
    var unreadNum: Int? = null
    /** Pinned: a higher value sorts first. */
    var isSticked: Int? = null
    var isNoDisturbed: Int? = null
    var createTime: Long? = null
    var lastMessageInfo: MessageInfoBean? = null
    var lastAutoMessageInfo: MessageInfoBean? = null
    var lastAutoMessageId: Long? = null
    /** The id and JSON of the message the list shows as the last one. */
    var lastMessageId: Long? = null
    var lastMessageJson: String? = null
    var isActive: Int? = null
    var extendInfo: ExtendInfo? = null
    var groupOtherInfo: GroupOtherInfo? = null
    /** The names of groupOtherInfo's work types, looked up locally. */
    var workTypeNames: List<String>? = null
    /** Whole days from the last message to today. */
    var lastMessageDaysAgoToToday: Int? = null
    /** 1 when the conversation was opened just now (its greeting is still to be sent). */
    @get:JvmName("getIsNew") @set:JvmName("setIsNew")
    var isNew: Int? = null

    /** The new mark, as the callers that read and set it as calls take it. */
    fun isNew(): Int? = isNew

    fun setNew(value: Int?) {
        isNew = value
    }

    /** The head shown for the group's members where a message names no sender's (the group's head). */
    val membersHeadPic: String? get() = headPic

    companion object {
        fun createFromPo(po: JgjGroupInfoPo): GroupInfoBean = GroupInfoBean().apply {
            groupId = po.groupId
            groupName = po.groupName
            beUid = po.beUid
            roleType = po.roleType
            headPic = po.headPic
            unreadNum = po.unreadNum
            isSticked = po.isSticked
            isNoDisturbed = po.isNoDisturbed
            createTime = po.createTime
            lastAutoMessageId = po.lastAutoMessageId
            lastMessageId = po.lastMessageId
            lastMessageJson = po.lastMessageJson
            isActive = po.isActive
            lastMessageInfo = po.lastMessageJson?.takeIf { it.isNotEmpty() }?.let {
                JsonProxy.instance().fromJson(it, JgjMessageInfoPo::class.java)
            }?.let { MessageInfoBean.createFromPo(it) }
            extendInfo = po.extendInfoJson?.takeIf { it.isNotEmpty() }?.let {
                JsonProxy.instance().fromJson(it, ExtendInfo::class.java)
            }
            groupOtherInfo = po.groupOtherInfoJson?.takeIf { it.isNotEmpty() }?.let {
                JsonProxy.instance().fromJson(it, GroupOtherInfo::class.java)
            }
            if (po.pid != null || po.scene != null || po.pay != null) {
                extendInfo = (extendInfo ?: ExtendInfo()).apply {
                    po.pid?.let { pid = it }
                    po.scene?.let { scene = it }
                    po.pay?.let { isPay = it }
                }
            }
            po.businessInfo?.takeIf { it.isNotEmpty() }?.let {
                (groupOtherInfo ?: GroupOtherInfo().also { other -> groupOtherInfo = other }).businessInfo =
                    JsonProxy.instance().fromJson(it, BusinessInfo::class.java)
            }
        }

        /** A kept conversation joined with its last message. */
        fun createFromInnerPo(po: InnerJoinGroupInfoPo): GroupInfoBean = createFromPo(po.toGroupInfoPo())

        /** A conversation about a mass-messaged recruitment, with its kept extension. */
        fun createFromBombPo(po: BombGroupInfoPo): GroupInfoBean =
            (po.groupId?.let { JgjGroupInfoDaoHelper.queryGroupInfo(it) }?.let { createFromPo(it) } ?: GroupInfoBean()).apply {
                groupId = po.groupId; groupName = po.groupName; beUid = po.beUid; headPic = po.headPic; unreadNum = po.unreadNum
                lastMessageId = po.lastMessageId; lastMessageJson = po.lastMessageJson
                lastMessageInfo = lastMessageJson?.takeIf { it.isNotEmpty() }?.let { JsonProxy.instance().fromJson(it, JgjMessageInfoPo::class.java) }?.let { MessageInfoBean.createFromPo(it) }
            }
    }
}
