package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.po.JgjMessageInfoPo

/** The kept chat messages, table jgj_message_info. */
@Dao
interface JgjMessageInfoDao {
    /**
     * Adds the messages; one already kept (the same msg_id above 0, or else the same client_msg_id in
     * its group) is replaced.
     */
    fun insert(list: List<JgjMessageInfoPo>)

    /** Messages matching [where], ordered by [orderBy], at most [limit] from [offset] (-1: all). */
    fun query(where: String, args: Array<out Any?>, orderBy: String = "send_time, id", limit: Int = -1, offset: Int = 0): List<JgjMessageInfoPo>

    fun count(where: String, vararg args: Any?): Int

    /** The highest (or, with [max] false, lowest) msg_id of the messages matching [where]; 0 when none. */
    fun msgIdBound(max: Boolean, where: String, vararg args: Any?): Long

    /** Per conversation, the messages matching [where]: groupId and their number as unreadNum. */
    fun countByGroup(where: String, vararg args: Any?): List<JgjGroupInfoPo>

    /** Sets [set] (columns with ? for values) on the rows matching [where]; [args] bind both in order. */
    fun update(set: String, where: String, vararg args: Any?): Int

    fun delete(where: String, vararg args: Any?): Int

    /** Runs [block] in one transaction. */
    fun <T> transaction(block: () -> T): T
}
