package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.JgjWorkMessageInfoPo

/** The conversation list's public entries, table jgj_work_message_info (one row per entry). */
@Dao
interface JgjWorkMessageInfoDao {
    /** Adds the entry, replacing its earlier row. */
    fun insert(po: JgjWorkMessageInfoPo)

    fun query(groupId: Long): JgjWorkMessageInfoPo?

    fun deleteAll()

    fun updateActive(groupId: Long, isActive: Int)

    fun updateUnreadNum(groupId: Long, unreadNum: Int)

    fun updateCreateTime(groupId: Long, createTime: Long)
}
