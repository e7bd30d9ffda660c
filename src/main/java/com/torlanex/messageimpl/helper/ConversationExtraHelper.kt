package com.torlanex.messageimpl.helper

import com.torlanex.messageimpl.po.ConversationExtraPo
import database.AppDatabase

/**
 * What the app keeps beside each conversation, over AppDatabase's conversation_extra: the message id
 * its history starts after, and the marks of the recommendation and work-card rules.
 */
object ConversationExtraHelper {
    private val dao get() = AppDatabase.instance.conversationExtraDao()

    /** The rows changed (0 without a conversation). */
    fun insertOrUpdateLastMsgId(lastMsgId: Long?, groupId: Long?): Int =
        if (groupId == null) 0 else dao.upsert(groupId, "last_msg_id", lastMsgId)

    fun insertOrUpdateLastMsgIds(extraInfoList: List<Pair<Long, Long>>) {
        extraInfoList.forEach { (groupId, lastMsgId) -> dao.upsert(groupId, "last_msg_id", lastMsgId) }
    }

    fun queryExtraInfo(groupId: Long?): ConversationExtraPo? = groupId?.let { dao.query(listOf(it)).firstOrNull() }

    fun queryExtraInfoList(groupIds: List<Long>): List<ConversationExtraPo> = if (groupIds.isEmpty()) emptyList() else dao.query(groupIds)

    /** 1 when a job or a worker was recommended in [conversationId], else 0. */
    fun countRecommendByConversation(conversationId: Long?): Int =
        if (queryExtraInfo(conversationId)?.let { it.recommendJobTime != null || it.recommendWorkerTime != null } == true) 1 else 0

    /** The conversations in which a job was recommended at [time] or later. */
    fun countRecommendJobCountAfter(time: Long): Int = dao.countFrom("recommend_job_time", time)

    fun countRecommendWorkerCountAfter(time: Long): Int = dao.countFrom("recommend_worker_time", time)

    fun maskRecommendJob(conversationId: Long?): Int =
        if (conversationId == null) 0 else dao.upsert(conversationId, "recommend_job_time", System.currentTimeMillis())

    fun markRecommendWorker(conversationId: Long?): Int =
        if (conversationId == null) 0 else dao.upsert(conversationId, "recommend_worker_time", System.currentTimeMillis())

    fun countWorkCardAlreadyDisplayed(conversationId: Long?): Int = queryExtraInfo(conversationId)?.workCardDisplayed ?: 0

    fun markWorkCardAlreadyDisplayed(conversationId: Long?): Int =
        if (conversationId == null) 0 else dao.upsert(conversationId, "work_card_displayed", 1)
}
