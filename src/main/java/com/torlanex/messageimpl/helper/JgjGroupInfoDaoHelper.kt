package com.torlanex.messageimpl.helper

import com.jz.basic.json.JsonProxy
import com.jz.common.mamanger.UserManager
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.dto.ExtendInfo
import com.torlanex.messageimpl.po.BombGroupInfoPo
import com.torlanex.messageimpl.po.InnerJoinGroupInfoPo
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.po.TraceUserGroupInfoPo
import database.AppDatabase

/** The kept conversations, over AppDatabase's jgj_group_info. */
object JgjGroupInfoDaoHelper {
    private val dao get() = AppDatabase.instance.jgjGroupInfoDao()

    private fun ids(list: Collection<Any>) = "(${List(list.size) { "?" }.joinToString(",")})"

    /** The group ids written. */
    fun insert(list: List<JgjGroupInfoPo>): List<Long> = dao.insert(list)

    fun queryGroupInfo(groupId: Long): JgjGroupInfoPo? = dao.query(groupId)

    /** The conversations with unread messages. */
    fun queryUnreadNum(): List<JgjGroupInfoPo> = dao.queryUnread()

    /** The conversations (0: all of them, else the one of [groupId]) with their last messages. */
    fun getChatList(groupId: Long): List<InnerJoinGroupInfoPo> =
        if (groupId == 0L) dao.queryJoined("1") else dao.queryJoined("g.group_id = ?", groupId)

    fun queryChat(groupId: Long): InnerJoinGroupInfoPo? = dao.queryJoined("g.group_id = ?", groupId).firstOrNull()

    fun queryChatListByGroupIds(groupIds: List<Long>): List<InnerJoinGroupInfoPo> =
        if (groupIds.isEmpty()) emptyList() else dao.queryJoined("g.group_id IN ${ids(groupIds)}", *groupIds.toTypedArray())

    /** The conversations holding a draft. */
    fun queryGroupInfoByDraftId(): List<JgjGroupInfoPo> = dao.queryWhere("last_client_message_id > 0")

    /**
     * A public entry of the list (-102 job replies, -101 …) as a conversation: its kept name, time (as
     * sendTime), last message and unread count; null when it is not kept.
     */
    fun queryJobGroupInfoByGroupId(groupId: Long): InnerJoinGroupInfoPo? =
        JgjWorkMessageInfoDaoHelper.queryWorkMessageInfo(groupId).takeIf { it.groupName != null || it.createTime != null }?.let {
            InnerJoinGroupInfoPo().apply {
                this.groupId = groupId; groupName = it.groupName; lastMessageJson = it.lastMessageJson; unreadNum = it.unreadNum
                isActive = it.isActive; createTime = it.createTime; sendTime = it.createTime; msgId = 0L
            }
        }

    fun updateLastMessageId(lastMsgId: Long, lastMessageJson: String, lastAutoMsgId: Long, groupId: Long) {
        dao.update("last_message_id = ?, last_message_json = ?, last_auto_message_id = ?", "group_id = ?",
            lastMsgId, lastMessageJson, lastAutoMsgId, groupId)
    }

    fun updateLastClientMessageId(lastClientMsgId: Long, groupId: Long) {
        dao.update("last_client_message_id = ?", "group_id = ?", lastClientMsgId, groupId)
    }

    /** The conversation with [beUid] in which the user has [role]. */
    fun queryGroupInfoForBeUid(beUid: Long, role: Int): JgjGroupInfoPo? =
        dao.queryWhere("be_uid = ? AND role_type = ?", beUid, role).firstOrNull()

    fun updateDisturbedState(state: Int, groupId: Long) {
        dao.update("is_no_disturbed = ?", "group_id = ?", state, groupId)
    }

    fun updatesSickedState(state: Int, groupId: Long) {
        dao.update("is_sticked = ?", "group_id = ?", state, groupId)
    }

    /** The recruitment, scene and payment a conversation is about. */
    fun updateGroupAttribute(groupId: Long?, pid: Long, scene: String, isPay: Int) {
        if (groupId != null) dao.update("pid = ?, scene = ?, pay = ?", "group_id = ?", pid, scene, isPay, groupId)
    }

    fun updateGroupAttributeForPay(groupId: Long, isPay: Int) {
        dao.update("pay = ?", "group_id = ?", isPay, groupId)
    }

    fun updateGroupAttributeForPid(groupId: Long, pid: Long) {
        dao.update("pid = ?", "group_id = ?", pid, groupId)
    }

    /** The conversations whose last message the user sent between [startTime] and [endTime]: to follow up on. */
    fun queryTraceUserIds(startTime: Long, endTime: Long): List<TraceUserGroupInfoPo> =
        dao.queryJoined("m.msg_sender = ? AND m.send_time >= ? AND m.send_time <= ?",
            UserManager.getUserId().toLongOrNull() ?: 0L, startTime, endTime).map {
            TraceUserGroupInfoPo().apply { groupId = it.groupId; groupName = it.groupName; beUid = it.beUid; headPic = it.headPic; sendTime = it.sendTime }
        }

    fun updateActive(state: Int, groupId: Long) {
        dao.update("is_active = ?", "group_id = ?", state, groupId)
    }

    fun updateActiveByBeUid(state: Int, beUid: Long) {
        dao.update("is_active = ?", "be_uid = ?", state, beUid)
    }

    /**
     * Writes what new messages changed in each conversation (last shown and last message ids, its
     * JSON, active state, the new-message mark of its extension) in one transaction; then [resultCallback].
     */
    fun flushGroupsInSteps(groupInfoList: List<GroupInfoBean>, resultCallback: () -> Unit) {
        AppDatabase.instance.runInTransaction {
            groupInfoList.forEach { bean ->
                val groupId = bean.groupId ?: return@forEach
                dao.update("last_message_id = ?, last_message_json = ?, last_auto_message_id = ?, is_active = IFNULL(?, is_active)",
                    "group_id = ?", bean.lastMessageId, bean.lastMessageJson, bean.lastAutoMessageId, bean.isActive, groupId)
                val mark = bean.extendInfo?.isHasNewMessage ?: return@forEach
                val kept = dao.query(groupId)?.extendInfoJson?.takeIf { it.isNotEmpty() }
                    ?.let { JsonProxy.instance().fromJson(it, ExtendInfo::class.java) } ?: ExtendInfo()
                kept.isHasNewMessage = mark
                dao.update("extend_info_json = ?", "group_id = ?", JsonProxy.instance().toJson(kept), groupId)
            }
        }
        resultCallback()
    }

    /** The conversations about a recruitment, with their last messages; bombPid is the recruitment's id. */
    fun queryBombChatList(): List<BombGroupInfoPo> =
        dao.queryJoined("IFNULL(g.pid, 0) > 0").map {
            BombGroupInfoPo().apply {
                groupId = it.groupId; groupName = it.groupName; beUid = it.beUid; headPic = it.headPic; unreadNum = it.unreadNum
                lastMessageId = it.lastMessageId; lastMessageJson = it.lastMessageJson; msgId = it.msgId; sendTime = it.sendTime
                bombPid = it.pid?.toString()
            }
        }

    /** The recruiter's decisions about [beUid] (BusinessInfo JSON) in the user's conversation with them as recruiter. */
    fun updateGroupExtendInfo(beUid: Long, groupExtendDataJson: String) {
        dao.update("business_info = ?", "be_uid = ? AND role_type = 2", groupExtendDataJson, beUid)
    }

    fun queryGroupIds(): List<JgjGroupInfoPo> = dao.queryWhere("1")
}
