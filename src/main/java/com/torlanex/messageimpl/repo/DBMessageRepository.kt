/*
 * Local message store that sits between the socket and sync layers and the message DAO, reached
 * through one shared instance. Every write is queued on a single background thread, so writes run
 * one at a time in the order they were submitted; reads call the DAO at once on the caller's
 * thread. The batch insert sorts incoming messages into common, recall and risk lists and hands
 * them to the DAO in steps. When those steps finish it sends delivery receipts. In the same task
 * it works out each conversation's newest visible and newest overall message id, so the
 * conversation rows can be updated or fetched from the server. Draft handling reuses the same
 * queue: it reads the existing draft, then queues an update or an insert and records the draft's
 * client id on the conversation.
 */
package com.torlanex.messageimpl.repo

import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.ReceivedMessageDataInfo
import com.torlanex.messageimpl.bean.dto.ExtendInfo
import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import com.torlanex.messageimpl.helper.GetSingleChatHelper
import com.torlanex.messageimpl.helper.JgjMessageInfoDaoHelper
import com.torlanex.messageimpl.manage.MessageDataBusManager
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.uitls.ConstructorMessageInfoUtils
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils
import com.torlanex.messageimpl.uitls.MessageUnreadNumUtils
import com.torlanex.messageimpl.uitls.MessageUtils
import com.jz.basic.json.JsonProxy
import com.jz.basic.log.LogProxy
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.toArrayList
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * @说明: 消息本地存储
 */
class DBMessageRepository {

    /**
     * Holds the one shared repository. It is created lazily on the first getInstance call.
     */
    companion object {
        private var mInstance: DBMessageRepository? = null

        @JvmStatic
        fun getInstance(): DBMessageRepository {
            // Checks once without the lock and once inside it, so concurrent first callers still
            // end up with a single instance.
            return mInstance ?: synchronized(this) {
                mInstance ?: DBMessageRepository().also {
                    mInstance = it
                }
            }
        }
    }

    /**
     * Single-thread executor created on first use. Tasks run strictly one after another. A task
     * that queues another task, as several methods below do, does not run it inline: the new task
     * runs only after the current one returns.
     */
    private val mMsgInfoThreadExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }

    /**
     * 插入消息
     */
    fun insertMessage(messageInfoBean: JgjMessageInfoPo) {
        // 转化撤销状态
        messageInfoBean.isActivte = MessageUtils.modifyMessageActive(messageInfoBean)
        // 撤回消息
        if (messageInfoBean.isActivte == 4) {
            // After conversion, active state 4 turns the row into a recall entry regardless of its
            // original type, so lists render it as a recall notice.
            messageInfoBean.msgType = "recall"
        }
        // Goes through the same queued path as batch saves, so it is ordered after any earlier
        // queued write.
        insertMessageDirectly(listOf(messageInfoBean))
    }

    /**
     * 直接入库
     */
    private fun insertMessageDirectly(messageInfoList: List<JgjMessageInfoPo>) {
        mMsgInfoThreadExecutor.execute {
            // Rows whose groupId is null or not above 0 are dropped silently. For example, a draft
            // saved without a conversation (group id 0) is never stored.
            JgjMessageInfoDaoHelper.insert(messageInfoList.filter { (it.groupId ?: 0L) > 0L })
        }
    }

    /**
     * 获取消息列表
     */
    fun selectMessageList(
        pageNum: Int,
        pageSize: Int,
        groupId: Long,
        lastMsgId: Long
    ): MutableList<MessageInfoBean> {
        // Runs synchronously and is not ordered against the executor, so a message queued for
        // insert a moment earlier may not appear yet. Rows with active state 5 are hidden when
        // another user sent them, but the current user's own rows with that state stay in the
        // list.
        return JgjMessageInfoDaoHelper.getMessageList(pageNum, pageSize, groupId, lastMsgId)
            .map {
                MessageInfoBean.createFromInnerPo(it)
            }.filterNot {
                // 撤销
                it.isActivte == 5 && it.msgSender != UserManager.getUserId().toLong()
            }.toMutableList()
    }

    /**
     * 系统消息
     */
    fun querySystemMessageList(
        pageNum: Int,
        pageSize: Int,
        groupId: Long
    ): List<JgjMessageInfoPo> {
        return JgjMessageInfoDaoHelper.querySystemMessageList(
            pageNum,
            pageSize,
            groupId
        )
    }

    /**
     * 查询数量
     */
    fun countMessageTotal(groupId: Long, lastMsgId: Long): Int =
        JgjMessageInfoDaoHelper.countMessageTotal(groupId, lastMsgId)

    /**
     * 保存消息入库
     */
    fun insertMessage(
        messageList: MutableList<JgjMessageInfoPo>,
        flushGroupsCallback: ((List<Long?>) -> Unit)? = null
    ) {
        // The whole batch is processed on the executor and the caller returns at once. Both
        // completion callbacks run later, from the code that finishes the flush.
        mMsgInfoThreadExecutor.execute {
            // 常规消息
            val commonMsgs = messageList.filter {
                // Anything whose sysMsgType is not exactly "recall" or "risk", including a null
                // value, counts as a common message and is inserted in step one.
                it.sysMsgType != "recall" && it.sysMsgType != "risk"
            }.toMutableList()

            if (commonMsgs.isNotEmpty()) {
                LogProxy.instance()
                    .i("MessageWebSocket", "消息入库内容text->insert：${commonMsgs.map {
                        it.msgId
                    }}")
            }

            // 撤回消息
            val recallMsgs = messageList.filter { it.sysMsgType == "recall" }.toMutableList()
            if (recallMsgs.isNotEmpty()) {

                recallMsgs.forEach { msg ->
                    val dataJson = msg.dataJson
                    if (!dataJson.isNullOrEmpty()) {
                        val messageId = msg.msgId ?: 0L
                        if (messageId < 0) {
                        }
                    }
                }
            }


            // Risk messages are only logged here. They are passed unchanged as the third step of
            // the DAO flush.
            val riskMsgs = messageList.filter { it.sysMsgType == "risk" }.toMutableList()
            if (riskMsgs.isNotEmpty()) {
                LogProxy.instance()
                    .i("MessageWebSocket", "消息入库内容risk->update：${riskMsgs.map {
                        it.msgId
                    }}")
            }

            // The flush is queued on the same single-thread executor, so it starts only after this
            // task ends, which is after the conversation updates below have been computed and
            // handed off. Receipts and the unread recount happen only once the DAO invokes the
            // callback.
            flushMessagesInSteps(commonMsgs, recallMsgs, riskMsgs) {
                // 接收消息回执
                val receivedMessageDataList = mutableListOf<ReceivedMessageDataInfo>()
                // 按groupId分组
                messageList.groupBy { it.groupId }.forEach { (groupId, messages) ->
                    receivedMessageDataList.add(ReceivedMessageDataInfo().apply {
                        this.groupId = groupId
                        this.classType = messages.firstOrNull()?.classType
                        this.msgIds = messages.map { it.msgId }.toList().toArrayList()
                    })
                }
                // Receipts for all groups go out in one call after storage, so the server is told
                // of delivery only for messages the DAO has processed.
                SendMessageRepository.getInstance().sendReceivedMessage(receivedMessageDataList)
                //更新会话列表消息未读数
                MessageUnreadNumUtils.countTotalUnreadNum()
            }

            // 消息结果缓存
            val updateGroups = mutableListOf<GroupInfoBean>()
            // 本地没改组，需要去组详情查询
            val needFlushGroupIds = mutableListOf<Long?>()
            // Each conversation in the batch is looked up locally. A null groupId becomes 0. If no
            // local row exists, an id above 0 is queued for a remote fetch and the group is
            // skipped; group 0 is simply skipped.
            messageList.groupBy { it.groupId }.forEach { (groupId, messages) ->
                val finalGroupId = groupId ?: 0L
                // 数据库查询分组详情
                val dbGroupInfo =
                    DBMsgConversationRepository.getInstance()
                        .queryGroupInfo(finalGroupId) ?: run {
                        if (finalGroupId > 0L) {
                            needFlushGroupIds.add(finalGroupId)
                        }
                        return@forEach
                    }
                dbGroupInfo.run {
                    // Counts only messages that the list shows (show value 1) and that have a
                    // positive active state. For example, ids 10 (shown, active 1), 11 (shown,
                    // active 0) and 12 (not shown) give 10; no match gives 0.
                    val newLastAutoMessageId = messages.filter {
                        MessageTypeListShowUtils.getListShowValue(it.msgType) == 1 &&
                                (it.isActivte ?: 0) > 0
                    }.maxOfOrNull {
                        it.msgId ?: 0L
                    } ?: 0L
                    updateGroups.add(GroupInfoBean().apply {
                        this.groupId = finalGroupId
                        logE(
                            "-----lastAutoMessageId----会话列表显的：更改前-->" + (this@run.lastMessageId
                                ?: 0L) + "-----更改后--" + newLastAutoMessageId + "---"
                        )
                        // The shown last message only moves forward. If the stored id is 8 and the
                        // batch gives 10, it becomes 10 and the JSON of message 10 is saved. If
                        // the stored id is 15, the stored id and JSON are copied over unchanged.
                        if ((this@run.lastMessageId ?: 0L) < newLastAutoMessageId) {
                            this.lastMessageId = newLastAutoMessageId
                            this.lastMessageJson = JsonProxy.instance().toJson(
                                messages.findLast { it.msgId == newLastAutoMessageId }
                            )
                        } else {
                            this.lastMessageId = this@run.lastMessageId
                            this.lastMessageJson = this@run.lastMessageJson
                        }
                        // The true newest id uses every message in the batch whatever its type or
                        // state. In the example above it is 12, and it replaces the stored value
                        // only if the stored value is smaller.
                        val lastMessageId = messages.maxOfOrNull {
                            it.msgId ?: 0L
                        } ?: 0L
                        logE(
                            "-----lastAutoMessageId----会话列表真实的：更改前-->" + (this@run.lastAutoMessageId
                                ?: 0L) + "-----更改后--" + lastMessageId + "---"
                        )
                        // Elvis binds tighter than the comparison, so a null stored value is read
                        // as 0 before comparing.
                        if (this@run.lastAutoMessageId ?: 0L < lastMessageId) {
                            this.lastAutoMessageId = lastMessageId
                        } else {
                            this.lastAutoMessageId = this@run.lastAutoMessageId
                        }
                        // Each updated conversation is marked active, whatever state it had
                        // before.
                        this.isActive = 1
                        if (messages.any {
                                // The new-message flag is set only when at least one sender is
                                // known and differs from the current user id. If the user id
                                // cannot be parsed, every known sender counts as another user.
                                // Otherwise extendInfo stays unset on the update object.
                                it.msgSender != null && it.msgSender != UserManager.getUserId().toLongOrNull()
                            }) {
                            this.extendInfo = ExtendInfo(isHasNewMessage = 1)
                        }
                    })
                }
            }
            // 本地没改组，需要去组详情查询
            if (needFlushGroupIds.isNotEmpty()) {
                //组本地没有，请求组详情
                LogProxy.instance()
                    .i(
                        "MessageWebSocket",
                        "接收的message:--本地没有改组，查询该组详情-${needFlushGroupIds}->"
                    )
                // Conversations missing locally are fetched through the helper. Whatever ids its
                // callback reports are passed on to the caller's flushGroupsCallback separately
                // from the locally updated ones.
                GetSingleChatHelper.create(
                    ArrayList(needFlushGroupIds.filterNotNull())
                ) {
                    flushGroupsCallback?.invoke(it)
                }
            }
            DBMsgConversationRepository.getInstance().flushGroupsInSteps(updateGroups) {
                // The ids sent for remote fetch are removed, so the caller is told only about
                // conversations written from local data in this batch.
                val flushedGroupIds = updateGroups.map { it.groupId }
                val groupIds = flushedGroupIds.filterNot {
                    it in needFlushGroupIds
                }.toMutableList()
                flushGroupsCallback?.invoke(groupIds)
                //更新会话列表消息未读数
                MessageUnreadNumUtils.countTotalUnreadNum()
            }
        }
    }

    /**
     * Queues the DAO's stepped write: common messages first, then recalls, then risk updates. The
     * DAO decides when resultCallback fires.
     */
    private fun flushMessagesInSteps(
        step1MsgList: MutableList<JgjMessageInfoPo>,
        step2MsgList: MutableList<JgjMessageInfoPo>,
        step3MsgList: MutableList<JgjMessageInfoPo>,
        resultCallback: () -> Unit
    ) {
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.flushMessagesInSteps(
                step1MsgList,
                step2MsgList,
                step3MsgList,
                resultCallback
            )
        }
    }

    /**
     * 消息入库
     */
    fun insertMessageLastMessage(groupList: List<JgjGroupInfoDto>) {
        // Builds one message row from each conversation's last-message summary and stores it, so
        // the conversation list can show a preview before the history is loaded.
        mMsgInfoThreadExecutor.execute {
            //会话列表最后一条消息
            val lastMessageInfoList = mutableListOf<JgjMessageInfoPo>()
            groupList.forEach { dto ->
                if ((dto.lastMessageInfo?.msgId ?: 0L) > 0L) {
                    // A missing read marker becomes 0, which disables the read check below.
                    val lastReadMsgId = dto.groupLastMessageInfo?.lastReadMsgId ?: 0L
                    val po: JgjMessageInfoPo =
                        JgjMessageInfoPo.createFromDto(dto.lastMessageInfo!!)
                    val msgId = po.msgId ?: 0L
                    // A summary message counts as read when its id is at or below the
                    // conversation's last read id, for example last read 50 and msgId 48. With
                    // msgId 52 the flag is left as the DTO set it.
                    if (lastReadMsgId > 0L && msgId > 0L && msgId <= lastReadMsgId) {
                        po.readed = 1
                    }
                    lastMessageInfoList.add(po)
                }
            }

            // Filter keeps the same objects, so the recall conversion below also changes the rows
            // in lastMessageInfoList that are inserted afterwards.
            val messageInfoBeanList = lastMessageInfoList.filter { (it.msgId ?: 0L) > 0L }

            messageInfoBeanList.forEach {
                // 转化撤销状态
                it.isActivte = MessageUtils.modifyMessageActive(it)
                // 撤回消息
                if (it.isActivte == 4) {
                    it.msgType = "recall"
                }
            }

            logE("--------lastMessageInfoList---会话列表存储的最后一条消息---" + lastMessageInfoList.size)
            // Called from inside a task, so the insert is queued and runs after this task returns.
            insertMessageDirectly(lastMessageInfoList)
        }
    }

    /**
     * 更新消息默认接收回执
     */
    fun updateReceivedState(imgIds: MutableList<Long>) {
        // This and the other update wrappers only queue the DAO call. They return before the
        // change is made and are ordered after any write already queued.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateReceivedState(imgIds)
        }
    }

    /**
     * 更新消息阅读状态
     */
    fun updateReadState(imgIds: MutableList<Long>) {
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateReadState(imgIds)
        }
    }

    /**
     * 更新消息是否已读我发的消息
     * @param imgId 已读我发的消息Id
     */
    fun updateReadStateForOtherSendMessage(imgId: Long, groupId: Long) {
        mMsgInfoThreadExecutor.execute {
            // Group id 0 is skipped inside the task, so no DAO update is made for it.
            if (groupId == 0L) return@execute
            JgjMessageInfoDaoHelper.updateReadStateForOtherSendMessage(imgId, groupId)
        }
    }

    /**
     * 更新mysql消息ID
     */
    fun updateMessaageInfo(
        msgId: Long?,
        sendTime: Long?,
        clientMsgId: String?,
        msgState: Int = 0,
        resultCallback: () -> Unit
    ) {
        // The callback is passed to the DAO, which decides when and on which thread it runs. The
        // message state defaults to 0 when not given.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessageInfo(
                msgId,
                sendTime,
                clientMsgId,
                msgState,
                resultCallback
            )
        }
    }

    /**
     * 更新消息可见性
     * @param activeState 可见性状态
     * @param imgIds 消息mysql ID列表
     */
    fun updateMessageState(activeState: Int, imgIds: MutableList<Long>) {
        // This overload changes visibility for a list of message ids. The overload further down,
        // which takes a String, changes send state for one client id.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessageState(activeState, imgIds)
        }
    }

    /**
     * 根据本地消息ID查询消息列表
     * @param imgIds 消息mysql ID列表
     */
    fun getMessageInfoForMessageId(imgIds: MutableList<Long>): MutableList<JgjMessageInfoPo> {
        // Synchronous read. Like the other query wrappers, it can run before earlier queued writes
        // have reached the database.
        return JgjMessageInfoDaoHelper.getMessageInfoForMessageId(imgIds)
    }

    /**
     * 查询消息未读列表
     */
    fun selectGroupByUnReadMessage(): MutableList<JgjGroupInfoPo> {
        return JgjMessageInfoDaoHelper.selectGroupByUnReadMessage()
    }

    /**
     * 查询消息未读列表
     * @param groupIds 会话ID列表
     */
    fun selectGroupByUnReadMessageForGroupId(groupIds: MutableList<Long>): MutableList<JgjGroupInfoPo> {
        return JgjMessageInfoDaoHelper.selectGroupByUnReadMessageForGroupId(groupIds)
    }

    /**
     * 修改消息data字段实体
     * @param msgId 消息mysql ID
     * @param data 消息Data字段json
     */
    fun updateMessageDataForMessageId(msgId: Long, data: String) {
        // Looks rows up by message id. The client-id variant below takes a Long that the DAO
        // matches against client ids.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessageDataForMessageId(msgId, data)
        }
    }

    /**
     * 修改消息data字段实体
     * @param msgId 消息mysql ID
     * @param data 消息Data字段json
     */
    fun updateMessageForReCallInfo(msgId: Long, data: String, activeState: Int) {
        // Replaces the data JSON and sets the active state together in a single queued DAO call.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessageForReCallInfo(msgId, data, activeState)
        }
    }


    /**
     * 根据客户端ID查询消息列表
     * @param imgIds 消息客户端ID列表
     */
    fun getMessageInfoForClientMessageId(imgIds: MutableList<Long>): MutableList<JgjMessageInfoPo> {
        return JgjMessageInfoDaoHelper.getMessageInfoForClientMessageId(imgIds)
    }

    /**
     * 修改消息data字段实体
     * @param msgId 消息本地ID
     * @param data 消息Data字段json
     */
    fun updateMessageDataForClientMessageId(msgId: Long, data: String) {
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessageDataForClientMessageId(msgId, data)
        }
    }

    /**
     * 修改临时消息data字段实体
     * @param msgId 消息ID
     * @param data 消息Data字段
     * @param sendTime 消息发送时间
     */
    fun updateDraftMessage(
        msgId: Long,
        data: String,
        sendTime: Long
    ) {
        // Called from saveDraftMessage while already on the executor, so this update runs after
        // the draft-saving task finishes.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateDraftMessage(msgId, data, sendTime)
        }
    }

    /**
     * 发送状态修改
     * @param msgState 发送状态
     * @param clientMsgId 消息本地ID
     */
    fun updateMessageState(msgState: Int, clientMsgId: String) {
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessageState(msgState, clientMsgId)
        }
    }

    fun updateOtherReadMeMessageUnreadCount(msgId: Long, groupId: Long) {
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateOtherReadMeMessageUnreadCount(msgId, groupId)
        }
    }

    /**
     * 本地消息转废
     */
    fun updateMessagesFailedState() {
        // Takes no ids; which local rows become failed is decided inside the DAO.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessagesFailedState()
        }
    }

    /**
     * 删除消息
     * @clientMsgId 客户端消息ID
     * @groupId 会话ID
     */
    fun deleteMessageByClientMsgId(
        clientMsgId: String,
        groupId: Long
    ) {
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.deleteMessageByClientMsgId(clientMsgId, groupId)
        }
    }

    /**
     * 最后一条消息
     */
    fun queryMaxMsgId(): Long =
        JgjMessageInfoDaoHelper.queryMaxMsgId()

    /**
     * 当前会话下最小的一条消息
     */
    fun queryMinMsgId(groupId: Long): Long =
        JgjMessageInfoDaoHelper.queryMinMsgId(groupId)

    /**
     * 系统最大消息ID
     */
    fun queryMaxSystemMsgId(): Long {
        // Reuses the per-group maximum lookup with the fixed group id -100.
        return JgjMessageInfoDaoHelper.queryMaxMsgId(-100)
    }

    /**
     * 当前会话下最后一条消息
     */
    fun queryMaxMsgId(groupId: Long): Long =
        JgjMessageInfoDaoHelper.queryMaxMsgId(groupId)

    /**
     * 取出草稿
     * @param groupId 会话ID
     */
    fun getDraftMessage(groupId: Long?): JgjMessageInfoPo? {
        // A null conversation id is looked up as group 0.
        return JgjMessageInfoDaoHelper.getDraftMessage(groupId ?: 0)
    }

    /**
     * 删除草稿
     * @param groupInfo 会话ID
     */
    fun deleteDraftMessage(groupInfo: GroupInfoBean?) {
        mMsgInfoThreadExecutor.execute {
            // A null conversation or groupId becomes 0. Nothing is changed, and no event is
            // posted, unless a draft exists for that id.
            val finalGroupId = groupInfo?.groupId ?: 0L
            getDraftMessage(finalGroupId)?.apply {
                // Clears the conversation's draft pointer by setting it to 0, deletes the draft
                // row, and then posts an empty draft so observers clear their input.
                DBMsgConversationRepository.getInstance().updateLastClientMessageId(0, finalGroupId)
                JgjMessageInfoDaoHelper.deleteDraftMessage(finalGroupId)
                MessageDataBusManager.postDraftMessageDataBus(
                    MessageInfoBean().apply {
                        this.groupId = finalGroupId
                        this.dataJson = ""
                    }
                )
            }
        }
    }

    /**
     * 保存草稿
     * @param data 草稿内容
     * @param groupInfo 会话ID
     */
    fun saveDraftMessage(
        data: Any,
        groupInfo: GroupInfoBean?
    ) {
        mMsgInfoThreadExecutor.execute {
            val finalGroupId = groupInfo?.groupId ?: 0L
            // The draft is read directly on the executor thread. Its clientMsgId, if present, is
            // reused so the rebuilt text bean keeps the same identity and updates the existing row
            // instead of creating another one.
            val draftMessage = getDraftMessage(finalGroupId)
            val messageInfoBean = SendMessageRepository.getInstance().getSocketMessageBean(
                data = data,
                groupInfo = groupInfo,
                messageType = "text",
                clientMsgId = draftMessage?.clientMsgId
            ).run {
                ConstructorMessageInfoUtils.getInstance()
                    .getTextBean(this, msgState = 3)
            }

            // Observers get the new draft before it is stored, because the update or insert below
            // is only queued.
            MessageDataBusManager.postDraftMessageDataBus(messageInfoBean)

            // 有本地草稿就更新草稿没有就插入草稿
            draftMessage?.run {
                // A clientMsgId that cannot be parsed becomes 0. Missing data becomes an empty
                // string, and a missing send time becomes the current clock time.
                updateDraftMessage(
                    clientMsgId?.toLongOrNull() ?: 0L,
                    messageInfoBean.dataJson ?: "",
                    messageInfoBean.sendTime ?: System.currentTimeMillis()
                )
                DBMsgConversationRepository.getInstance()
                    .updateLastClientMessageId(clientMsgId?.toLongOrNull() ?: 0L, finalGroupId)
            } ?: kotlin.run {
                // A new draft goes through the single-message insert. That insert applies the
                // recall conversion and drops the row if its groupId is not above 0.
                insertMessage(
                    (JgjMessageInfoPo.createFromBean(messageInfoBean))
                )
                // Records the new draft's client id on the conversation. It is null if the id is
                // missing or not numeric.
                DBMsgConversationRepository.getInstance().updateLastClientMessageId(
                    messageInfoBean.clientMsgId?.toLongOrNull(), finalGroupId
                )
            }
        }
    }

    /**
     * 数据库更新消息
     */
    fun updateMessage(
        messageInfoBean: MessageInfoBean
    ) {
        mMsgInfoThreadExecutor.execute {
            // Missing fields fall back to client id "0", group 0, send time 0 and message state 1
            // before the queued DAO update.
            JgjMessageInfoDaoHelper.updateMessage(
                messageInfoBean.clientMsgId ?: "0",
                messageInfoBean.groupId ?: 0L,
                messageInfoBean.sendTime ?: 0L,
                messageInfoBean.msgState ?: 1
            )
        }
    }

    /**
     * 按会话和类型查询消息
     */
    fun queryMessagesByMsgType(
        groupId: Long,
        msgType: String,
        limit: Int
    ): MutableList<JgjMessageInfoPo> =
        JgjMessageInfoDaoHelper.queryMessagesByMsgType(groupId, msgType, limit)

    /**
     * 按会话和类型查询自己发送的消息
     */
    fun queryMessagesBySelfSent(
        groupId: Long,
        msgType: String,
        limit: Int
    ): MutableList<JgjMessageInfoPo> =
        JgjMessageInfoDaoHelper.queryMessagesBySelfSent(groupId, msgType, limit)

    /**
     * 根据 clientMsgId 查询消息
     */
    fun queryMessageByClientMsgId(clientMsgId: String, groupId: Long): JgjMessageInfoPo? =
        JgjMessageInfoDaoHelper.queryMessageByClientMsgId(clientMsgId, groupId)

    /**
     * 更新消息的 dataJson
     */
    fun updateMessageDataInfo(msgId: Long, data: String) {
        // Queued write of a new data JSON, keyed by message id.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.updateMessageDataInfo(msgId, data)
        }
    }

    /**
     * 获取最后一条用户消息
     */
    fun findLastUserMessage(conversationId: Long?): JgjMessageInfoPo? {
        return JgjMessageInfoDaoHelper.findLastUserMessage(conversationId)
    }

    /**
     * 根据类型查找消息
     */
    fun selectMessageInfoForMsgType(
        msgType: String,
        groupId: Long
    ): MutableList<JgjMessageInfoPo> =
        JgjMessageInfoDaoHelper.selectMessageInfoForMsgType(msgType, groupId)

    /**
     * 查询自动回复消息
     * @param msgIds 消息ID列表
     */
    fun selectAutoMessageForRecruiter(msgIds: List<Long>): MutableList<JgjMessageInfoPo> {
        return JgjMessageInfoDaoHelper.selectAutoMessageForRecruiter(msgIds)
    }

    /**
     * Queries by a single id, even though the result is a list.
     */
    fun selectMessageForMsgId(msgIds: Long): MutableList<JgjMessageInfoPo> =
        JgjMessageInfoDaoHelper.selectMessageForMsgId(msgIds)

    /**
     * A null list of conversation ids is passed to the DAO unchanged, and the same holds for the
     * two queries that follow.
     */
    fun selectMessageUnReply(groupId: MutableList<Long>?): MutableList<JgjMessageInfoPo> =
        JgjMessageInfoDaoHelper.selectMessageUnReply(groupId)

    fun selectMessageReply(groupId: MutableList<Long>?): MutableList<JgjMessageInfoPo> =
        JgjMessageInfoDaoHelper.selectMessageReply(groupId)

    fun selectMessageChange(groupId: MutableList<Long>?): MutableList<JgjMessageInfoPo> =
        JgjMessageInfoDaoHelper.selectMessageChange(groupId)

    fun deleteAll(groupId: Long) {
        // Deletion is queued, so it removes only the rows already stored by the time it runs. A
        // message queued after this call is kept.
        mMsgInfoThreadExecutor.execute {
            JgjMessageInfoDaoHelper.deleteAll(groupId)
        }
    }

    /**
     * 查询 AI 会话中已回复的消息
     * @param groupId AI 会话 ID
     *
     * @return List<JgjMessageInfoPo> AI 消息列表
     */
    fun queryAiReplyMessageCountInGroup(groupId: Long): MutableList<JgjMessageInfoPo> {
        // Synchronous read that returns the matching message rows themselves rather than a number.
        return JgjMessageInfoDaoHelper.queryAiReplyMessageCountInGroup(groupId)
    }
}
