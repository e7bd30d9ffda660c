/*
 * Keeps the conversation (group) list in the local database and reads it back, delegating storage
 * to the group, message and conversation-extra DAO helpers. Reads run on the caller's thread and
 * map rows to GroupInfoBean. Most writes are queued on one shared single-thread executor, so they
 * run off the caller's thread in the order they were submitted. selectConversationList is the main
 * list path: it loads rows, drops duplicates that share a last message, swaps in the role-specific
 * public entry row, attaches recruiter auto messages and hides group -98 for role 2. Clearing a
 * chat records a message-id mark, resets the last-message ids and removes the stored messages.
 */
package com.torlanex.messageimpl.repo

import com.google.gson.Gson
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.helper.ConversationExtraHelper
import com.torlanex.messageimpl.helper.JgjGroupInfoDaoHelper
import com.torlanex.messageimpl.helper.JgjMessageInfoDaoHelper
import com.torlanex.messageimpl.po.BombGroupInfoPo
import com.torlanex.messageimpl.po.InnerJoinGroupInfoPo
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.po.TraceUserGroupInfoPo
import com.torlanex.messageimpl.uitls.MessageDateUtils
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.extension.logE
import com.jz.scaffold.extension.toArrayList
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.iservice.IWorkTypeService
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class DBMsgConversationRepository {

    /**
     * Created lazily on the first queued write. Because it has one thread, every update queued
     * here runs in submission order, and callbacks passed to these jobs run on that worker thread,
     * not the caller's.
     */
    private val mMsgGroupThreadExecutor: ExecutorService by lazy {
        Executors.newSingleThreadExecutor()
    }


    companion object {
        private var mInstance: DBMsgConversationRepository? = null

        /**
         * Checks again inside the lock so that threads racing on the first call do not each
         * construct a repository.
         */
        fun getInstance(): DBMsgConversationRepository {
            return mInstance ?: synchronized(this) {
                mInstance ?: DBMsgConversationRepository().also { mInstance = it }
            }
        }
    }


    fun insertGroupInfo(
        jgjGroupInfoPo: List<JgjGroupInfoPo>, resultCallback: ((Int) -> Unit)? = null
    ) {
        // The callback gets the count of results returned by insert and is invoked on the executor
        // thread; it is skipped when null.
        mMsgGroupThreadExecutor.execute {
            val size = JgjGroupInfoDaoHelper.insert(jgjGroupInfoPo).size
            resultCallback?.invoke(size)
        }
    }


    /**
     * Same result as getConversationList for the same argument.
     */
    fun getConversationForProList(groupId: Long? = 0): List<GroupInfoBean> {
        return getConversationList(groupId)
    }


    fun getConversationList(groupId: Long? = 0): List<GroupInfoBean> {
        // A null groupId is passed to the DAO as 0.
        return JgjGroupInfoDaoHelper.getChatList(groupId ?: 0).toMutableList()
            .map { GroupInfoBean.createFromInnerPo(it) }
    }

    /**
     * 会话列表数据（包括工序名称的获取）
     *
     */
    fun getConversationListWithWorkTypeName(groupId: Long? = 0): List<GroupInfoBean> {
        val mutableList = getConversationList(groupId)

        "---getConversationListWithWorkTypeName-----${
            Gson().toJson(mutableList)
        }----".logE()
        // Work type ids from every bean are gathered and deduplicated so the service is queried
        // once for the whole list.
        val idList =
            mutableList.flatMap { it.groupOtherInfo?.workTypeIds ?: emptyList() }
        val workTypeList = ServiceHelper.getServiceProvider(IWorkTypeService::class.java)?.queryWorkTypes(
            idList.distinct()
        )
        // If the service is not registered or returns null, no bean's workTypeNames is set.
        workTypeList?.let {
            val idAndNameMap = it.associate { workType ->
                workType.readId() to workType.readName()
            }
            mutableList.forEach { bean ->
                val workTypeNames = mutableListOf<String>()
                // Names follow the bean's own id order, ids without a match are skipped and
                // repeated ids repeat names: ids [3, 5, 3] with only 3 -> "A" known give ["A",
                // "A"].
                bean.groupOtherInfo?.workTypeIds?.forEach { id ->
                    if (idAndNameMap.containsKey(id)) {
                        idAndNameMap[id]?.let { workTypeNames.add(it.toString()) }
                    }
                }
                bean.workTypeNames = workTypeNames
            }
        }
        return mutableList
    }

    /**
     * ⚠️这个方法里面有双重过滤群组的逻辑
     * 查询会话列表
     */
    fun selectConversationList(groupId: Long? = 0): ArrayList<GroupInfoBean> {

        val mainMsgIdList: ArrayList<Long> = ArrayList() // 需要过滤数据的msgId列表
        // 直聘方、被直聘方 多个chatId 会根据消息Id去重

        val currentTimeMillis = System.currentTimeMillis()
        val innerJgjLastMsgInfoPoList =
            JgjGroupInfoDaoHelper.getChatList(groupId ?: 0).toMutableList()

        // Rows are bucketed by lastMessageId and only buckets with more than one row are kept;
        // rows whose lastMessageId is null also share one bucket.
        val filter = innerJgjLastMsgInfoPoList.groupBy { it.lastMessageId }
            .filter { it.value.size > 1 }
        // lastMessageId相同的多条InnerJoinGroupInfoPo
        filter.values.forEach {
            // From each bucket, the msgId of the first row whose msgId is not 0 is marked for
            // removal. Example: rows A (msgId 0) and B (msgId 12) share lastMessageId 9, so 12 is
            // marked and A stays.
            val firstOrNull = it.firstOrNull { po -> po.msgId != 0L }
            firstOrNull?.msgId?.let {
                mainMsgIdList.add(firstOrNull.msgId!!) // 多的数据msgId
            }
        }
        "--${UserManager.getUserRole()}--selecteConversatioList--查询耗时--${innerJgjLastMsgInfoPoList.size}条数据，耗时${System.currentTimeMillis() - currentTimeMillis}ms--".logE()

        // Runs before the duplicate filter, so the swapped-in public entry row, whose msgId
        // becomes its sendTime, is also checked against mainMsgIdList.
        val jobGroupInfoPo = queryJobGroupInfo(innerJgjLastMsgInfoPoList)
        // 不兼容的消息

        val filterList = jobGroupInfoPo.filterNot { it.msgId in mainMsgIdList }


        val mutableList = filterList.map { GroupInfoBean.createFromInnerPo(it) }
        // Only conversations whose extendInfo.scene is one of these values and whose
        // lastAutoMessageId is positive are looked up.
        val jobRecruiter = setOf("autoApply", "apply", "autoInvite")
        val retryInviteLastIdList =
            mutableList.filter { it.extendInfo?.scene in jobRecruiter }
                .mapNotNull { it.lastAutoMessageId }
                .filter { it > 0L }
        if (retryInviteLastIdList.isNotEmpty()) {
            val autoMessageRecruiter = DBMessageRepository.getInstance()
                .selectAutoMessageForRecruiter(
                    if (retryInviteLastIdList.size >= 50) {
                        // At most the first 50 ids are sent to the message lookup; conversations
                        // past that keep whatever lastAutoMessageInfo the bean was built with.
                        retryInviteLastIdList.subList(0, 50)
                    } else retryInviteLastIdList
                )

            if (!autoMessageRecruiter.isNullOrEmpty()) {
                // Each bean takes the first auto message with its groupId; beans with no match are
                // left as they are.
                mutableList.forEach { business ->
                    val position = autoMessageRecruiter.indexOfFirst { msg ->
                        business.groupId == msg.groupId
                    }
                    if (position != -1) {
                        autoMessageRecruiter[position].run {
                            business.lastAutoMessageInfo = MessageInfoBean.createFromPo(this)
                        }
                    }
                }
            }
        }


        // Role 2 gets the list without group -98; other roles get every remaining row.
        return if (UserManager.getUserRole() == 2) {
            mutableList.filter { it.groupId != -98L }.toArrayList()  //招聘方暂不需要必招项-98群组返回
        } else mutableList.toArrayList()
    }

    /**
     * 根据群组ID查询聊天信息
     */
    fun queryChat(groupId: Long): GroupInfoBean? {
        // Returns null when the DAO finds no row for groupId.
        val chat = JgjGroupInfoDaoHelper.queryChat(groupId) ?: return null

        return GroupInfoBean.createFromInnerPo(chat)
    }

    /**
     * 根据群组ID列表查询聊天对象
     */
    fun queryChatListByGroupIds(groupIds: List<Long>): List<GroupInfoBean> {
        val chatList = JgjGroupInfoDaoHelper.queryChatListByGroupIds(groupIds)
        return chatList.map {
            GroupInfoBean.createFromInnerPo(it)
        }
    }

    /**
     * 查询有草稿的集合
     */
    fun queryGroupInfoByDraftId(): List<JgjGroupInfoPo> {
        return JgjGroupInfoDaoHelper.queryGroupInfoByDraftId()
    }

    /**
     * 用本地查询的公共入口会话（直聘方-102，其他-101）替换列表中的对应项，查询不到时移除该项
     *
     */
    private fun queryJobGroupInfo(
        groupList: MutableList<InnerJoinGroupInfoPo>
    ): MutableList<InnerJoinGroupInfoPo> {

        var position = -1
        // Role 1 looks for public entry group -102, every other role for -101.
        val select_groupId = if (UserManager.getUserRole() == 1) -102L else -101L
        // Only the first row with that group id is located; the loop stops there.
        for (i in 0 until groupList.size) {
            if (groupList[i].groupId == select_groupId) {
                position = i
                break
            }
        }

        if (position == -1) {
            return groupList
        }

        //公共入口页的最后一条消息是按照本地的发送汇总来的
        val jobGroupInfo =
            JgjGroupInfoDaoHelper.queryJobGroupInfoByGroupId(select_groupId)
        // The entry row's msgId is replaced by its sendTime before it goes into the list.
        jobGroupInfo?.msgId = jobGroupInfo?.sendTime
        if (jobGroupInfo == null || jobGroupInfo.groupName.isNullOrEmpty()) {
            // When no entry row is found locally or its name is null or empty, every row with that
            // group id is dropped and a new list is returned.
            return groupList.filterNot { it.groupId == select_groupId }.toMutableList()

        } else {
            // Otherwise the caller's list itself is changed in place at the found position and
            // returned.
            groupList[position] = jobGroupInfo
            return groupList
        }
    }

    /**
     * 查询岗位招聘回复对象返回的最后一条消息
     */
    fun queryJobGroupInfoByGroupId(): GroupInfoBean? {
        // Always reads group -102, whatever the current user role.
        val jobGroupInfo = JgjGroupInfoDaoHelper.queryJobGroupInfoByGroupId(-102L)
        if (jobGroupInfo != null) {
            "-${jobGroupInfo.sendTime}---getJobBeanInfo--本地查询结果--${
                GroupInfoBean.createFromInnerPo(jobGroupInfo).createTime
            }---${
                GroupInfoBean.createFromInnerPo(jobGroupInfo).createTime
            }".logE()
            return GroupInfoBean.createFromInnerPo(jobGroupInfo)
        }
        return null
    }

    fun updateLastMessageId(
        lastMsgId: Long?, lastMessageJson: String, groupId: Long?, lastAutoMsgId: Long = 0L
    ) {
        "------------updateLastMessageId---lastMsgId>-$lastMsgId--lastMessageJson>-$lastMessageJson--groupId>-$groupId----lastAutoMsgId>-$lastAutoMsgId---".logE()

        // The log line is written even when nothing is queued; the update is queued only when both
        // ids are non-null.
        if (lastMsgId != null && groupId != null) {
            mMsgGroupThreadExecutor.execute {
                JgjGroupInfoDaoHelper.updateLastMessageId(
                    lastMsgId, lastMessageJson, lastAutoMsgId, groupId
                )
            }
        }
    }

    fun updateLastClientMessageId(
        lastClientMsgId: Long?, groupId: Long?
    ) {
        // Skipped when either id is null; otherwise queued behind earlier writes.
        if (lastClientMsgId != null && groupId != null) {
            mMsgGroupThreadExecutor.execute {
                JgjGroupInfoDaoHelper.updateLastClientMessageId(
                    lastClientMsgId, groupId
                )
            }
        }
    }

    fun updateLastReadMessageId(
        lastMsgId: Long?, groupId: Long?
    ) {
        if (lastMsgId != null && groupId != null) {
            mMsgGroupThreadExecutor.execute {
                // Goes through the message DAO rather than the group DAO, still on the shared
                // executor.
                JgjMessageInfoDaoHelper.updateReadStateForOtherSendMessage(lastMsgId, groupId)
            }
        }

    }

    /**
     * 查询群组信息
     */
    fun queryGroupInfo(groupId: Long?): JgjGroupInfoPo? {
        // A null groupId returns null without querying.
        if (groupId == null) {
            return null
        }
        return JgjGroupInfoDaoHelper.queryGroupInfo(groupId)
    }

    /**
     * 通过被邀请方id 查询会话信息
     */
    fun queryGroupInfoForBeUid(beUid: Long?, role: Int): JgjGroupInfoPo? {
        // A null beUid returns null without querying.
        if (beUid == null) {
            return null
        }
        return JgjGroupInfoDaoHelper.queryGroupInfoForBeUid(beUid, role)
    }

    /**
     * 更新免打扰状态
     */
    fun updateDisturbedState(state: Int, groupId: Long) {
        // Queued on the executor and returns at once, so an immediate read may still see the old
        // state.
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updateDisturbedState(state, groupId)
        }
    }

    /**
     * 更新置顶状态
     */
    fun updatesSickedState(state: Int, groupId: Long) {
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updatesSickedState(state, groupId)
        }
    }

    /**
     * 更新AB类会话
     */
    fun updateGroupAttribute(groupId: Long?, pid: Long, scene: String, isPay: Int) {
        // groupId may be null here and is passed to the DAO as is.
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updateGroupAttribute(groupId, pid, scene, isPay)
        }
    }

    /**
     * 更新AB类会话
     */
    fun updateGroupAttributeForPay(groupId: Long, isPay: Int) {
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updateGroupAttributeForPay(groupId, isPay)
        }
    }

    fun updateGroupAttributeForPid(groupId: Long, pid: Long) {
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updateGroupAttributeForPid(groupId, pid)
        }
    }

    fun queryTraceUserIds(
        startTime: Long, endTime: Long
    ): List<TraceUserGroupInfoPo> {
        "-queryTraceUserIds-startTime->$startTime--endTime$endTime------".logE()
        // Runs synchronously on the caller's thread.
        return JgjGroupInfoDaoHelper.queryTraceUserIds(startTime, endTime)
    }

    /**
     * 更新直聘方单聊的活跃状态
     */
    fun updateActive(state: Int, groupId: Long) {
        // Keyed by groupId, while updateActiveByBeUid below updates by beUid.
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updateActive(state, groupId)
        }
    }

    /**
     * 更新招聘方单聊的活跃状态
     */
    fun updateActiveByBeUid(state: Int, beUid: Long) {
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updateActiveByBeUid(state, beUid)
        }
    }


    /**
     * 查找未读会话
     */
    fun queryUnreadNum(): List<GroupInfoBean>? {

        val poList = JgjGroupInfoDaoHelper.queryUnreadNum()
        // A null result from the DAO is returned as null rather than an empty list.
        val unReadGroups = poList?.map {
            GroupInfoBean.createFromPo(it)
        }
        unReadGroups?.forEach { bean ->

            val todayStamp: Long = System.currentTimeMillis()

            // A conversation with no last message counts from 0, so its day gap is measured
            // against the epoch.
            val lastMsgSendTime: Long = bean.lastMessageInfo?.sendTime ?: 0L

            bean.lastMessageDaysAgoToToday = MessageDateUtils.daysBetween(
                todayStamp, lastMsgSendTime
            )
        }
        return unReadGroups
    }


    /**
     *  根据分步数据刷新
     */
    fun flushGroupsInSteps(
        groupInfoList: List<GroupInfoBean>, resultCallback: () -> Unit,
    ) {
        mMsgGroupThreadExecutor.execute {
            // The DAO call runs on the executor thread, after any writes queued before it.
            JgjGroupInfoDaoHelper.flushGroupsInSteps(groupInfoList, resultCallback)
        }
    }


    /**
     * 查询Bomb会话列表
     */
    fun queryBombChatList(): List<BombGroupInfoPo> {
        return JgjGroupInfoDaoHelper.queryBombChatList()
    }

    /**
     * 清聊天记录
     */
    fun clearChatMsgList(lastMsgId: Long?, groupId: Long?): Int {
        // A null or non-positive groupId returns 1 without touching any table; otherwise result
        // starts at 1.
        var result = if ((groupId ?: 0L) > 0L) 1 else return 1

        // 表会话
        if ((lastMsgId ?: 0L) > 0L) {
            // 在会话扩展表中记录清除时的lastMsgId
            result = ConversationExtraHelper.insertOrUpdateLastMsgId(lastMsgId, groupId)
        }
        // With lastMsgId null or 0 the extra table is skipped and result stays 1, so the reset
        // still happens. The two id resets are queued on the executor while deleteAll runs right
        // away on the caller's thread, so they are not ordered against it.
        if (result > 0) {
            updateLastClientMessageId(0L, groupId)
            updateLastMessageId(0L, "", groupId)
            // 删表消息
            DBMessageRepository.getInstance().deleteAll(groupId!!)
        }
        return result
    }

    /** Clears the chat's kept messages; history up to its newest kept message is not fetched again. */
    fun clearChatMsgList(groupId: Long): Int =
        clearChatMsgList(DBMessageRepository.getInstance().queryMaxMsgId(groupId), groupId)

    fun queryConversationExtraLastMsgId(groupId: Long?): Long {
        // Returns 0 when there is no extra row or its lastMsgId is null.
        return ConversationExtraHelper.queryExtraInfo(groupId)?.lastMsgId ?: 0L
    }

    fun queryConversationExtraInfoList(groupIds: List<Long>): List<Pair<Long, Long>> {
        // Each pair is (conversation, lastMsgId), with null fields turned into 0.
        return ConversationExtraHelper.queryExtraInfoList(groupIds).map {
            (it.conversation ?: 0L) to (it.lastMsgId ?: 0L)
        }
    }

    fun insertOrUpdateExtraLastMsgIds(extraInfoList: List<Pair<Long, Long>>) {
        // Unlike most writes here, this runs synchronously on the caller's thread.
        ConversationExtraHelper.insertOrUpdateLastMsgIds(extraInfoList)
    }


    fun updateGroupExtendInfo(beUid: Long, groupExtendDataJson: String) {
        // Matched by beUid, so it updates by that id rather than by group id.
        mMsgGroupThreadExecutor.execute {
            JgjGroupInfoDaoHelper.updateGroupExtendInfo(beUid, groupExtendDataJson)
        }
    }

    /**
     * Reads on the caller's thread and returns the DAO rows unmapped.
     */
    fun queryGroupIds(): List<JgjGroupInfoPo> = JgjGroupInfoDaoHelper.queryGroupIds()
}
