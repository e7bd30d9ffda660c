package com.torlanex.jlongg.db.datacenter.dataoperations

import android.os.Looper
import com.jz.basic.json.JsonProxy
import com.jz.common.mamanger.UserManager
import com.torlanex.jlongg.main.bean.GroupDiscussionInfo
import com.torlanex.messageimpl.po.InnerJoinGroupInfoPo
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import database.AppDatabase
import java.util.concurrent.CompletableFuture

/**
 * The old app's conversations, read from and written to the kept ones (AppDatabase's jgj_group_info;
 * the recommendation marks in conversation_extra).
 */
object GroupDiscussionDbHelper {
    private const val RECOMMEND_WORKER = 1
    private const val RECOMMEND_JOB = 2
    private const val TRACE_DAYS = 7

    private val groups get() = AppDatabase.instance.jgjGroupInfoDao()
    private val extras get() = AppDatabase.instance.conversationExtraDao()

    /** Room refuses the main thread and the old pages ask from it: there the work runs on a worker, waited for. */
    private fun <T> offMain(block: () -> T): T =
        if (Looper.myLooper() == Looper.getMainLooper()) CompletableFuture.supplyAsync(block).get() else block()

    /** The kept conversation [groupId] as one of kind [classType] (its last text with [withLastText]); null when not kept. */
    fun loadByGroupId(groupId: String?, classType: String?, withLastText: Boolean): GroupDiscussionInfo? {
        val id = groupId?.toLongOrNull() ?: return null
        return offMain { groups.queryJoined("g.group_id = ?", id).firstOrNull()?.let { toInfo(it, classType, withLastText) } }
    }

    fun clearUnReadCount(info: GroupDiscussionInfo?) {
        val id = info?.group_id?.toLongOrNull() ?: return
        offMain { groups.update("unread_num = ?", "group_id = ?", 0, id) }
        info.unread_msg_count = 0
    }

    /** Keeps the info's recommendation marks (with [recommendStatus]) and its unread count (with [unreadCount]). */
    fun update(info: GroupDiscussionInfo?, recommendStatus: Boolean, unreadCount: Boolean) {
        val id = info?.group_id?.toLongOrNull() ?: return
        offMain { keep(info, id, recommendStatus, unreadCount) }
    }

    private fun keep(info: GroupDiscussionInfo, id: Long, recommendStatus: Boolean, unreadCount: Boolean) {
        if (recommendStatus) {
            val kept = extras.query(listOf(id)).firstOrNull()
            val now = System.currentTimeMillis()
            if (info.recommendWorkStatus and RECOMMEND_WORKER != 0 && kept?.recommendWorkerTime == null) extras.upsert(id, "recommend_worker_time", now)
            if (info.recommendWorkStatus and RECOMMEND_JOB != 0 && kept?.recommendJobTime == null) extras.upsert(id, "recommend_job_time", now)
        }
        if (unreadCount) groups.update("unread_num = ?", "group_id = ?", info.unread_msg_count, id)
    }

    /** The conversations in which the user recruits and whose last message, the user's own, went out in the last 7 days. */
    fun queryTraceRecruiterUserData(): List<GroupDiscussionInfo> {
        val now = System.currentTimeMillis()
        return offMain {
            groups.queryJoined("g.role_type = 2 AND m.msg_sender = ? AND m.send_time >= ? AND m.send_time <= ?",
                UserManager.getUserId().toLongOrNull() ?: 0L, now - TRACE_DAYS * 86_400_000L, now).map { toInfo(it, null, false) }
        }
    }

    private fun toInfo(po: InnerJoinGroupInfoPo, classType: String?, withLastText: Boolean) = GroupDiscussionInfo().apply {
        group_id = po.groupId.toString()
        class_type = classType
        group_name = po.groupName
        members_head_pic = listOfNotNull(po.headPic)
        unread_msg_count = po.unreadNum ?: 0
        if (withLastText) msg_text = po.lastMessageJson?.takeIf { it.isNotEmpty() }
            ?.let { runCatching { JsonProxy.instance().fromJson(it, JgjMessageInfoPo::class.java)?.msgText }.getOrNull() }
        val kept = extras.query(listOf(po.groupId ?: 0L)).firstOrNull()
        recommendWorkStatus = (if (kept?.recommendWorkerTime != null) RECOMMEND_WORKER else 0) or
            (if (kept?.recommendJobTime != null) RECOMMEND_JOB else 0)
    }
}
