/*
 * Keeps one JgjWorkMessageInfoPo per group_id in jgj_work_message_info. insert writes all six
 * columns, query reads them back, and each update method changes a single column of the row whose
 * group_id matches. Every statement goes through write, so each one runs in its own transaction,
 * and an update that matches no row changes nothing.
 */
package com.torlanex.messageimpl.db

import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.JgjWorkMessageInfoPo

/** JgjWorkMessageInfoDao on table jgj_work_message_info, as Room would write it. */
class JgjWorkMessageInfoDao_Impl(private val db: RoomDatabase) : JgjWorkMessageInfoDao {

    override fun insert(po: JgjWorkMessageInfoPo) {
        db.write("INSERT OR REPLACE INTO `jgj_work_message_info` (`group_id`,`group_name`,`last_message_json`,`unread_num`,`is_active`,`create_time`) VALUES (?,?,?,?,?,?)",
            po.groupId, po.groupName, po.lastMessageJson, po.unreadNum, po.isActive, po.createTime)
    }

    /**
     * All matching rows are collected and only the first is kept; the result is null when no row
     * has this group id.
     */
    override fun query(groupId: Long): JgjWorkMessageInfoPo? =
        db.queryRows("SELECT * FROM jgj_work_message_info WHERE group_id = ?", arrayOf(groupId)) { c ->
            JgjWorkMessageInfoPo().apply {
                // Columns are read by name, so a NULL column leaves the matching field null.
                this.groupId = c.long("group_id"); groupName = c.str("group_name"); lastMessageJson = c.str("last_message_json")
                unreadNum = c.int("unread_num"); isActive = c.int("is_active"); createTime = c.long("create_time")
            }
        }.firstOrNull()

    override fun deleteAll() {
        // Clears every entry; write's count of deleted rows is not returned.
        db.write("DELETE FROM jgj_work_message_info")
    }

    override fun updateActive(groupId: Long, isActive: Int) {
        db.write("UPDATE jgj_work_message_info SET is_active = ? WHERE group_id = ?", isActive, groupId)
    }

    override fun updateUnreadNum(groupId: Long, unreadNum: Int) {
        db.write("UPDATE jgj_work_message_info SET unread_num = ? WHERE group_id = ?", unreadNum, groupId)
    }

    override fun updateCreateTime(groupId: Long, createTime: Long) {
        db.write("UPDATE jgj_work_message_info SET create_time = ? WHERE group_id = ?", createTime, groupId)
    }
}
