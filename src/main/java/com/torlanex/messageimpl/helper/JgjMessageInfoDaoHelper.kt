package com.torlanex.messageimpl.helper

import com.jz.common.mamanger.UserManager
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import database.AppDatabase

/**
 * The kept chat messages, over AppDatabase's jgj_message_info. msgState: 0 sent, 1 sending, 2 failed,
 * 3 draft; isActivte: 1 active, 4 recalled, 5 recalled and hidden from the other side; readed 1: the
 * user has read it; readMemberCount above 0: the other side has read the user's message.
 */
object JgjMessageInfoDaoHelper {
    private val dao get() = AppDatabase.instance.jgjMessageInfoDao()

    /** The system messages' conversation. */
    private const val SYSTEM_GROUP_ID = -100L
    private const val NOT_DRAFT = "IFNULL(msg_state, 0) != 3"
    private const val NEWEST_FIRST = "send_time DESC, id DESC"

    private fun me(): Long = UserManager.getUserId().toLongOrNull() ?: 0L

    private fun ids(list: Collection<Any>) = "(${List(list.size) { "?" }.joinToString(",")})"

    private fun query(where: String, vararg args: Any?) = dao.query(where, args).toMutableList()

    private fun newest(limit: Int, where: String, vararg args: Any?) = dao.query(where, args, NEWEST_FIRST, limit).toMutableList()

    fun insert(list: List<JgjMessageInfoPo>) {
        if (list.isNotEmpty()) dao.insert(list)
    }

    /** One page ([pageNum] from 1) of a conversation's history after [lastMsgId], the newest page first, each page oldest first. */
    fun getMessageList(pageNum: Int, pageSize: Int, groupId: Long, lastMsgId: Long): List<JgjMessageInfoPo> =
        dao.query("group_id = ? AND $NOT_DRAFT AND (IFNULL(msg_id, 0) <= 0 OR msg_id > ?)", arrayOf(groupId, lastMsgId),
            NEWEST_FIRST, pageSize, (pageNum - 1).coerceAtLeast(0) * pageSize).asReversed()

    /** The number of messages [getMessageList] pages through. */
    fun countMessageTotal(groupId: Long, lastMsgId: Long): Int =
        dao.count("group_id = ? AND $NOT_DRAFT AND (IFNULL(msg_id, 0) <= 0 OR msg_id > ?)", groupId, lastMsgId)

    /** One page of a system conversation, the newest first. */
    fun querySystemMessageList(pageNum: Int, pageSize: Int, groupId: Long): List<JgjMessageInfoPo> =
        dao.query("group_id = ?", arrayOf(groupId), NEWEST_FIRST, pageSize, (pageNum - 1).coerceAtLeast(0) * pageSize)

    /**
     * In one transaction: the common messages are kept, each recall marks the message it names (its
     * msgId) recalled with the recall's data, each risk notice puts its data on the message it names;
     * then [resultCallback].
     */
    fun flushMessagesInSteps(
        step1MsgList: MutableList<JgjMessageInfoPo>,
        step2MsgList: MutableList<JgjMessageInfoPo>,
        step3MsgList: MutableList<JgjMessageInfoPo>,
        resultCallback: () -> Unit
    ) {
        dao.transaction {
            insert(step1MsgList)
            step2MsgList.filter { (it.msgId ?: 0L) > 0 }.forEach {
                dao.update("is_activte = 4, msg_type = 'recall', data_json = ?", "msg_id = ?", it.dataJson, it.msgId)
            }
            step3MsgList.filter { (it.msgId ?: 0L) > 0 }.forEach {
                dao.update("data_json = ?", "msg_id = ?", it.dataJson, it.msgId)
            }
        }
        resultCallback()
    }

    fun updateReceivedState(msgIds: List<Long>) {
        if (msgIds.isNotEmpty()) dao.update("received = 1", "msg_id IN ${ids(msgIds)}", *msgIds.toTypedArray())
    }

    fun updateReadState(msgIds: List<Long>) {
        if (msgIds.isNotEmpty()) dao.update("readed = 1", "msg_id IN ${ids(msgIds)}", *msgIds.toTypedArray())
    }

    /** The user has read the conversation up to [msgId]: the other side's messages up to it count as read. */
    fun updateReadStateForOtherSendMessage(msgId: Long, groupId: Long) {
        dao.update("readed = 1", "group_id = ? AND msg_id > 0 AND msg_id <= ? AND IFNULL(msg_sender, 0) != ?", groupId, msgId, me())
    }

    /** The other side has read the conversation up to [msgId]: the user's messages up to it are marked read by them. */
    fun updateOtherReadMeMessageUnreadCount(msgId: Long, groupId: Long) {
        dao.update("read_member_count = 1", "group_id = ? AND msg_id > 0 AND msg_id <= ? AND msg_sender = ?", groupId, msgId, me())
    }

    /** The backend took the message sent as [clientMsgId]: its id, time and state; then [resultCallback]. */
    fun updateMessageInfo(msgId: Long?, sendTime: Long?, clientMsgId: String?, msgState: Int, resultCallback: () -> Unit) {
        dao.update("msg_id = ?, send_time = IFNULL(?, send_time), msg_state = ?", "client_msg_id = ?", msgId, sendTime, msgState, clientMsgId)
        resultCallback()
    }

    fun updateMessageState(activeState: Int, msgIds: List<Long>) {
        if (msgIds.isNotEmpty()) dao.update("is_activte = ?", "msg_id IN ${ids(msgIds)}", activeState, *msgIds.toTypedArray())
    }

    fun updateMessageState(msgState: Int, clientMsgId: String) {
        dao.update("msg_state = ?", "client_msg_id = ?", msgState, clientMsgId)
    }

    fun getMessageInfoForMessageId(msgIds: List<Long>): MutableList<JgjMessageInfoPo> =
        if (msgIds.isEmpty()) mutableListOf() else query("msg_id IN ${ids(msgIds)}", *msgIds.toTypedArray())

    fun getMessageInfoForClientMessageId(clientMsgIds: List<Long>): MutableList<JgjMessageInfoPo> =
        if (clientMsgIds.isEmpty()) mutableListOf()
        else query("client_msg_id IN ${ids(clientMsgIds)}", *clientMsgIds.map { it.toString() }.toTypedArray())

    private const val UNREAD = "IFNULL(readed, 0) = 0 AND msg_id > 0 AND IFNULL(msg_sender, 0) != ? AND IFNULL(is_activte, 1) NOT IN (4, 5)"

    /** Per conversation, the other side's messages the user has not read (groupId and unreadNum). */
    fun selectGroupByUnReadMessage(): MutableList<JgjGroupInfoPo> = dao.countByGroup(UNREAD, me()).toMutableList()

    fun selectGroupByUnReadMessageForGroupId(groupIds: List<Long>): MutableList<JgjGroupInfoPo> =
        if (groupIds.isEmpty()) mutableListOf()
        else dao.countByGroup("$UNREAD AND group_id IN ${ids(groupIds)}", me(), *groupIds.toTypedArray()).toMutableList()

    fun updateMessageDataForMessageId(msgId: Long, data: String) {
        dao.update("data_json = ?", "msg_id = ?", data, msgId)
    }

    fun updateMessageDataInfo(msgId: Long, data: String) = updateMessageDataForMessageId(msgId, data)

    fun updateMessageForReCallInfo(msgId: Long, data: String, activeState: Int) {
        dao.update("data_json = ?, is_activte = ?", "msg_id = ?", data, activeState, msgId)
    }

    fun updateMessageDataForClientMessageId(clientMsgId: Long, data: String) {
        dao.update("data_json = ?", "client_msg_id = ?", data, clientMsgId.toString())
    }

    fun updateDraftMessage(clientMsgId: Long, data: String, sendTime: Long) {
        dao.update("data_json = ?, send_time = ?", "client_msg_id = ? AND msg_state = 3", data, sendTime, clientMsgId.toString())
    }

    /** Messages still being sent when the app stopped can no longer go: they fail. */
    fun updateMessagesFailedState() {
        dao.update("msg_state = 2", "msg_state = 1")
    }

    fun deleteMessageByClientMsgId(clientMsgId: String, groupId: Long) {
        dao.delete("client_msg_id = ? AND group_id = ?", clientMsgId, groupId)
    }

    /** The highest message id kept outside the system conversation; 0 when none. */
    fun queryMaxMsgId(): Long = dao.msgIdBound(true, "msg_id > 0 AND group_id != ?", SYSTEM_GROUP_ID)

    fun queryMaxMsgId(groupId: Long): Long = dao.msgIdBound(true, "msg_id > 0 AND group_id = ?", groupId)

    fun queryMinMsgId(groupId: Long): Long = dao.msgIdBound(false, "msg_id > 0 AND group_id = ?", groupId)

    fun getDraftMessage(groupId: Long): JgjMessageInfoPo? = newest(1, "group_id = ? AND msg_state = 3", groupId).firstOrNull()

    fun deleteDraftMessage(groupId: Long) {
        dao.delete("group_id = ? AND msg_state = 3", groupId)
    }

    fun updateMessage(clientMsgId: String, groupId: Long, sendTime: Long, msgState: Int) {
        dao.update("send_time = ?, msg_state = ?", "client_msg_id = ? AND group_id = ?", sendTime, msgState, clientMsgId, groupId)
    }

    fun queryMessagesByMsgType(groupId: Long, msgType: String, limit: Int): MutableList<JgjMessageInfoPo> =
        newest(limit, "group_id = ? AND msg_type = ?", groupId, msgType)

    fun queryMessagesBySelfSent(groupId: Long, msgType: String, limit: Int): MutableList<JgjMessageInfoPo> =
        newest(limit, "group_id = ? AND msg_type = ? AND msg_sender = ?", groupId, msgType, me())

    fun queryMessageByClientMsgId(clientMsgId: String, groupId: Long): JgjMessageInfoPo? =
        query("client_msg_id = ? AND group_id = ?", clientMsgId, groupId).firstOrNull()

    /** The conversation's last message a user sent (the user or the other side), not a draft or a system notice. */
    fun findLastUserMessage(conversationId: Long?): JgjMessageInfoPo? =
        newest(1, "group_id = ? AND msg_sender > 0 AND $NOT_DRAFT AND IFNULL(sys_msg_type, '') = ''", conversationId ?: 0L).firstOrNull()

    fun selectMessageInfoForMsgType(msgType: String, groupId: Long): MutableList<JgjMessageInfoPo> =
        query("msg_type = ? AND group_id = ?", msgType, groupId)

    /** The messages of the given ids (the conversations' last automatic messages). */
    fun selectAutoMessageForRecruiter(msgIds: List<Long>): MutableList<JgjMessageInfoPo> = getMessageInfoForMessageId(msgIds)

    fun selectMessageForMsgId(msgId: Long): MutableList<JgjMessageInfoPo> = query("msg_id = ?", msgId)

    private fun inGroups(groupIds: List<Long>?, where: String, vararg args: Any?): MutableList<JgjMessageInfoPo> =
        if (groupIds == null) query(where, *args)
        else if (groupIds.isEmpty()) mutableListOf()
        else query("$where AND group_id IN ${ids(groupIds)}", *args, *groupIds.toTypedArray())

    /** The other side's messages (in the given conversations, or all when null). */
    fun selectMessageUnReply(groupIds: List<Long>?): MutableList<JgjMessageInfoPo> =
        inGroups(groupIds, "msg_id > 0 AND IFNULL(msg_sender, 0) != ?", me())

    /** The user's own sent messages (in the given conversations, or all when null). */
    fun selectMessageReply(groupIds: List<Long>?): MutableList<JgjMessageInfoPo> =
        inGroups(groupIds, "msg_id > 0 AND msg_sender = ?", me())

    /** The exchange messages, of contacts or work cards (in the given conversations, or all when null). */
    fun selectMessageChange(groupIds: List<Long>?): MutableList<JgjMessageInfoPo> =
        inGroups(groupIds, "msg_id > 0 AND msg_type LIKE 'exchange%'")

    fun deleteAll(groupId: Long) {
        dao.delete("group_id = ?", groupId)
    }

    /** The replies in an automatic conversation: the other side's messages in it (AI answers for them). */
    fun queryAiReplyMessageCountInGroup(groupId: Long): MutableList<JgjMessageInfoPo> =
        query("group_id = ? AND msg_id > 0 AND msg_sender > 0 AND msg_sender != ?", groupId, me())
}
