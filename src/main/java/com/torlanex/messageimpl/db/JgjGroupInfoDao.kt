package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.InnerJoinGroupInfoPo
import com.torlanex.messageimpl.po.JgjGroupInfoPo

/** The kept conversations, table jgj_group_info (one row per group). */
@Dao
interface JgjGroupInfoDao {
    /** Adds the rows, replacing a group's earlier row; the group ids written. */
    fun insert(list: List<JgjGroupInfoPo>): List<Long>

    fun query(groupId: Long): JgjGroupInfoPo?

    /** The conversations with unread messages. */
    fun queryUnread(): List<JgjGroupInfoPo>

    /** Conversations matching [where] (columns of jgj_group_info), with their values [args]. */
    fun queryWhere(where: String, vararg args: Any?): List<JgjGroupInfoPo>

    /**
     * Conversations matching [where] (g. the conversation, m. its last message), each with its last
     * message; pinned first, then the newest.
     */
    fun queryJoined(where: String, vararg args: Any?): List<InnerJoinGroupInfoPo>

    /** Sets [set] (columns of jgj_group_info with ? for values) on the rows matching [where]; [args] bind both in order. */
    fun update(set: String, where: String, vararg args: Any?): Int
}
