/*
 * Decides whether a conversation should show recommend-worker or recommend-job prompts and the
 * "asap" snackbars. It bases this on the user's role, taken from a work-card message, and on
 * whether the last message was read and how old it is. The recommend prompts are further gated by
 * bit flags in `recommendWorkStatus` and by today's timestamp lists kept in a DataStore. Callers
 * query a `shouldShow…` method, and after showing a prompt call the matching `consume…` method.
 * That method records the time and sets the bit, so the same conversation will not show it again.
 */
package com.torlanex.jlongg.main.util

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.torlanex.jlongg.db.datacenter.dataoperations.DBFactory
import com.torlanex.jlongg.main.bean.GroupDiscussionInfo
import com.torlanex.jlongg.main.bean.MessageBean
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.json.JsonProxy
import com.jz.basic.tools.date.DateUtils
import com.jz.common.dialog.guideperfectresume.DialogGuidePerfectResumeTips
import com.jz.common.mamanger.UserManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers

object ConversationUtils {
    private const val STORE_NAME = "conversation_store"
    private const val KEY_RECOMMEND_WORKER_TIMESTAMP_RECORD = "key_recommend_worker_timestamp_record"
    private const val KEY_RECOMMEND_JOB_TIMESTAMP_RECORD = "key_recommend_job_timestamp_record"

    /**
     * Separate bits in `recommendWorkStatus`: a value of 3 means both prompts were consumed for
     * that conversation.
     */
    private const val RECOMMEND_WORKER_FLAG = 1 shl 0
    private const val RECOMMEND_JOB_FLAG = 1 shl 1


    /**
     * If serialising fails, an empty string is stored, which the reader turns into an empty list.
     */
    private fun writeRecommendWorkerRecords(records: List<Long>) {
        val json = try {
            JsonProxy.instance().toJson(records)
        } catch (e: Exception) {
            ""
        }
        DataStoreProxy.instance()
            .putValue(KEY_RECOMMEND_WORKER_TIMESTAMP_RECORD, json, STORE_NAME)
    }

    /**
     * Parses the stored JSON and drops nulls and any timestamp that `DateUtils.isToady` rejects.
     * Yesterday's entries therefore stop counting without any reset. A null parse result or an
     * exception yields an empty list.
     */
    private fun readRecommendWorkerRecords(): List<Long> {
        val json = DataStoreProxy.instance()
            .getValue(KEY_RECOMMEND_WORKER_TIMESTAMP_RECORD, "", STORE_NAME)
        return try {
            val list = Gson().fromJson<List<Long>>(
                json,
                object : TypeToken<List<Long?>?>() {}.type
            )
            (list ?: emptyList()).filterNotNull().filter { DateUtils.isToady(it) }
        } catch (e: Exception) {
            emptyList()
        }

    }

    /**
     * Same as the worker writer, but under the job key.
     */
    private fun writeRecommendJobRecords(records: List<Long>) {
        val json = try {
            JsonProxy.instance().toJson(records)
        } catch (e: Exception) {
            ""
        }
        DataStoreProxy.instance().putValue(KEY_RECOMMEND_JOB_TIMESTAMP_RECORD, json, STORE_NAME)
    }

    /**
     * Same as the worker reader, but under the job key, with the same today-only filtering.
     */
    private fun readRecommendJobRecords(): List<Long> {
        val json =
            DataStoreProxy.instance().getValue(KEY_RECOMMEND_JOB_TIMESTAMP_RECORD, "", STORE_NAME)
        return try {
            val list = Gson().fromJson<List<Long>>(
                json,
                object : TypeToken<List<Long?>?>() {}.type
            )
            (list ?: emptyList()).filterNotNull().filter { DateUtils.isToady(it) }
        } catch (e: Exception) {
            emptyList()
        }
    }

    object RoleInConversation {
        const val JOB_APPLICANT = 1
        const val RECRUITER = 2
    }

    @JvmStatic
    fun checkMyRoleInConversation(workCardMessage: MessageBean?): Int? {
        return when (workCardMessage?.msg_type) {
            "proDetail" -> if (workCardMessage.msg_sender == UserManager.getUserId()) RoleInConversation.JOB_APPLICANT else RoleInConversation.RECRUITER
            "proDetailSpecial" -> RoleInConversation.JOB_APPLICANT
            "newPostCard" -> if (workCardMessage.msg_sender != UserManager.getUserId()) RoleInConversation.JOB_APPLICANT else RoleInConversation.RECRUITER
            else -> null
        }
    }

    /**
     * Recruiter only, with the worker bit unset, fewer than 2 prompts today and the latest over 2
     * minutes ago. After that, a last message from the other side shows the prompt. My own message
     * shows it if read, or if unread and at least 16 h old; `send_time` is scaled from seconds.
     * Example: unread for 10 h gives 36,000,000 < 57,600,000, so false.
     */
    @JvmStatic
    fun shouldShowRecommendWorker(
        groupDiscussionInfo: GroupDiscussionInfo?,
        workCardMessage: MessageBean?,
        lastMessage: MessageBean?,
    ): Boolean {
        if (groupDiscussionInfo == null) return false
        // Infix `and` binds tighter than `!=`, so this tests the masked bit.
        if (groupDiscussionInfo.recommendWorkStatus and RECOMMEND_WORKER_FLAG != 0) return false
        if (workCardMessage == null || lastMessage == null) return false

        if (checkMyRoleInConversation(workCardMessage) != RoleInConversation.RECRUITER) return false

        val list = readRecommendWorkerRecords()
        if (list.size >= 2) return false
        // The newest timestamp from today, or 0 when there is none, so the 2-minute gap passes on
        // an empty list.
        val recentCount = list.maxOrNull() ?: 0L
        if (System.currentTimeMillis() - recentCount <= 2 * 60 * 1000) return false

        val isSentByMe = NewMessageUtils.isMySendMessage(lastMessage)
        val currentTimeMillis = System.currentTimeMillis()
        return if (isSentByMe) {
            if (lastMessage.unread_members_num == 0) {
                true
            } else {
                // 未读
                (currentTimeMillis - (lastMessage.send_time * 1000)) >= 16 * 60 * 60 * 1000
            }
        } else {
            true
        }

    }

    /**
     * Appends the current time to today's list and sets the worker bit on the passed object. It
     * then writes the object on the io scheduler without waiting for the result.
     */
    @JvmStatic
    fun consumeConversationRecommendWorker(groupDiscussionInfo: GroupDiscussionInfo?) {
        val list = readRecommendWorkerRecords().filter { DateUtils.isToady(it) }
            .toMutableList()
        list.add(System.currentTimeMillis())
        writeRecommendWorkerRecords(list)

        groupDiscussionInfo?.recommendWorkStatus =
            groupDiscussionInfo.recommendWorkStatus or RECOMMEND_WORKER_FLAG

        // 持久化状态
        Observable.fromCallable {
            DBFactory.getGroupDiscussionDbHelper().update(groupDiscussionInfo, true, false)
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Applicant only, with the same bit, daily-count and 2-minute gates. If `recruitmentOnline` is
     * false or null, it shows immediately. Otherwise it shows only when my last message was read,
     * or has been unread for at least 3 days (259,200,000 ms). A last message from the other side
     * gives false.
     */
    @JvmStatic
    fun shouldShowRecommendJob(
        groupDiscussionInfo: GroupDiscussionInfo?,
        workCardMessage: MessageBean?,
        lastMessage: MessageBean?,
        recruitmentOnline: Boolean?,
    ): Boolean {
        if (groupDiscussionInfo == null) return false
        if (groupDiscussionInfo.recommendWorkStatus and RECOMMEND_JOB_FLAG != 0) return false
        if (workCardMessage == null || lastMessage == null) return false


        if (checkMyRoleInConversation(workCardMessage) != RoleInConversation.JOB_APPLICANT) return false

        val list = readRecommendJobRecords()
        if (list.size >= 2) return false
        val recentCount = list.maxOrNull() ?: 0L
        if (System.currentTimeMillis() - recentCount <= 2 * 60 * 1000) return false

        if (recruitmentOnline != true) return true
        // 有招聘信息

        val isSentByMe = NewMessageUtils.isMySendMessage(lastMessage)
        val currentTimeMillis = System.currentTimeMillis()

        if (isSentByMe) {
            // 发送的
            if (lastMessage.unread_members_num == 0) {
                // 已读
                return true
            } else {
                // 未读
                return (currentTimeMillis - (lastMessage.send_time * 1000)) >= (3 * 24 * 60 * 60 * 1000)
            }
        }
        return false
    }

    /**
     * Job counterpart of `consumeConversationRecommendWorker`, setting the job bit instead.
     */
    @JvmStatic
    fun consumeConversationRecommendJob(groupDiscussionInfo: GroupDiscussionInfo?) {
        val list = readRecommendJobRecords().filter { DateUtils.isToady(it) }
            .toMutableList()
        list.add(System.currentTimeMillis())
        writeRecommendJobRecords(list)

        groupDiscussionInfo?.recommendWorkStatus =
            groupDiscussionInfo.recommendWorkStatus or RECOMMEND_JOB_FLAG

        // 持久化状态
        Observable.fromCallable {
            DBFactory.getGroupDiscussionDbHelper().update(groupDiscussionInfo, true, false)
        }.subscribeOn(Schedulers.io())
            .subscribe()
    }

    /**
     * Same role and read/16-hour rule as `shouldShowRecommendWorker`, without the bit, daily-count
     * or gap gates.
     */
    @JvmStatic
    fun shouldShowRecruitWorkerAsapSnakeBar(
        groupDiscussionInfo: GroupDiscussionInfo?,
        workCardMessage: MessageBean?,
        lastMessage: MessageBean?,
    ): Boolean {
        if (groupDiscussionInfo == null) return false
        if (workCardMessage == null || lastMessage == null) return false

        if (checkMyRoleInConversation(workCardMessage) != RoleInConversation.RECRUITER) return false


        val isSentByMe = NewMessageUtils.isMySendMessage(lastMessage)
        if (isSentByMe) {
            if (lastMessage.unread_members_num == 0) {
                // 已读
                return true
            } else {
                // 未读
                return (System.currentTimeMillis() - (lastMessage.send_time * 1000)) >= (16 * 60 * 60 * 1000)
            }
        }
        return true
    }

    /**
     * Mirrors `shouldShowRecommendJob`'s role, online and 3-day rule, without the bit, count or
     * gap gates.
     */
    @JvmStatic
    fun shouldShowJobSearchAsapSnakeBar(
        groupDiscussionInfo: GroupDiscussionInfo?,
        workCardMessage: MessageBean?,
        lastMessage: MessageBean?,
        recruitmentOnline: Boolean?,
    ): Boolean {
        if (groupDiscussionInfo == null) return false
        if (workCardMessage == null || lastMessage == null) return false

        if (checkMyRoleInConversation(workCardMessage) != RoleInConversation.JOB_APPLICANT) return false
        if (recruitmentOnline != true) return true
        // 有招聘信息

        val isSentByMe = NewMessageUtils.isMySendMessage(lastMessage)
        if (isSentByMe) {
            if (lastMessage.unread_members_num == 0) {
                // 已读
                return true
            } else {
                // 未读
                return (System.currentTimeMillis() - (lastMessage.send_time * 1000)) >= (3 * 24 * 60 * 60 * 1000)
            }
        }
        return false
    }


    /**
     * Blocks once the guide has been counted twice, or shown less than 2 minutes ago.
     */
    fun blockInfoCompletionGuideForJobApplicant(): Boolean {
        return DialogGuidePerfectResumeTips.count >= 2 ||
        System.currentTimeMillis() - DialogGuidePerfectResumeTips.lastGetTime < 2 * 60 * 1000
    }

    /**
     * Pairs with `blockInfoCompletionGuideForJobApplicant`: bumps the count and stamps the time
     * that check reads.
     */
    fun onInfoCompletionGuided() {
        DialogGuidePerfectResumeTips.count++
        DialogGuidePerfectResumeTips.lastGetTime = System.currentTimeMillis()
    }

    /**
     * Stores empty strings, which the readers map to empty lists. The `recommendWorkStatus` bits
     * stay set.
     */
    @JvmStatic
    fun resetRecommendCount() {
        DataStoreProxy.instance().putValue(KEY_RECOMMEND_WORKER_TIMESTAMP_RECORD, "", STORE_NAME)
        DataStoreProxy.instance().putValue(KEY_RECOMMEND_JOB_TIMESTAMP_RECORD, "", STORE_NAME)
    }

}
