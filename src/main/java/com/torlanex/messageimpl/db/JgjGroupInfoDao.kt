package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.JgjGroupInfoPo

/** The kept conversations, table jgj_group_info (one row per group). */
@Dao
interface JgjGroupInfoDao {
    /** Adds the rows, replacing a group's earlier row; the group ids written. */
    fun insert(list: List<JgjGroupInfoPo>): List<Long>

    fun query(groupId: Long): JgjGroupInfoPo?

    /** The conversations with unread messages. */
    fun queryUnread(): List<JgjGroupInfoPo>
}
