/*
 * Maps jgj_group_info rows to JgjGroupInfoPo objects and back through SQL strings on the given
 * RoomDatabase. Every read goes through po, which reads columns by name, and the joined query
 * reuses it. insert writes whole rows in one transaction, while the where and set variants take
 * caller-written SQL fragments whose ? marks bind from the varargs in order.
 */
package com.torlanex.messageimpl.db

import android.database.Cursor
import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.InnerJoinGroupInfoPo
import com.torlanex.messageimpl.po.JgjGroupInfoPo

/** JgjGroupInfoDao on table jgj_group_info, as Room would write it (the build runs no annotation processor). */
class JgjGroupInfoDao_Impl(private val db: RoomDatabase) : JgjGroupInfoDao {

    private fun po(c: Cursor) = JgjGroupInfoPo().apply {
        groupId = c.long("group_id"); groupName = c.str("group_name"); beUid = c.long("be_uid"); roleType = c.int("role_type")
        headPic = c.str("head_pic"); unreadNum = c.int("unread_num"); isSticked = c.int("is_sticked")
        isNoDisturbed = c.int("is_no_disturbed"); createTime = c.long("create_time"); lastMessageId = c.long("last_message_id")
        lastMessageJson = c.str("last_message_json"); lastAutoMessageId = c.long("last_auto_message_id")
        lastClientMessageId = c.long("last_client_message_id"); isActive = c.int("is_active")
        extendInfoJson = c.str("extend_info_json"); groupOtherInfoJson = c.str("group_other_info_json")
        pid = c.long("pid"); scene = c.str("scene"); pay = c.int("pay"); businessInfo = c.str("business_info")
    }

    /**
     * Copies every field of the plain row and adds the joined message's id, sender and time; with
     * no matching message the LEFT JOIN leaves them null and msgId becomes 0.
     */
    private fun joined(c: Cursor) = InnerJoinGroupInfoPo().apply {
        val g = po(c)
        groupId = g.groupId; groupName = g.groupName; beUid = g.beUid; roleType = g.roleType; headPic = g.headPic
        unreadNum = g.unreadNum; isSticked = g.isSticked; isNoDisturbed = g.isNoDisturbed; createTime = g.createTime
        lastMessageId = g.lastMessageId; lastMessageJson = g.lastMessageJson; lastAutoMessageId = g.lastAutoMessageId
        lastClientMessageId = g.lastClientMessageId; isActive = g.isActive; extendInfoJson = g.extendInfoJson
        groupOtherInfoJson = g.groupOtherInfoJson; pid = g.pid; scene = g.scene; pay = g.pay; businessInfo = g.businessInfo
        msgId = c.long("m_msg_id") ?: 0L; msgSender = c.long("m_msg_sender"); sendTime = c.long("m_send_time")
    }

    private fun rows(where: String, vararg args: Any?) = db.queryRows("SELECT * FROM jgj_group_info WHERE $where", args, ::po)

    override fun insert(list: List<JgjGroupInfoPo>): List<Long> = db.inTransaction {
        // Rows without a group id are skipped and are missing from the returned ids; each other
        // row replaces whatever row the table held for its group.
        list.filter { it.groupId != null }.map {
            db.write("INSERT OR REPLACE INTO `jgj_group_info` (`group_id`,`group_name`,`be_uid`,`role_type`,`head_pic`,`unread_num`," +
                "`is_sticked`,`is_no_disturbed`,`create_time`,`last_message_id`,`last_message_json`,`last_auto_message_id`," +
                "`last_client_message_id`,`is_active`,`extend_info_json`,`group_other_info_json`,`pid`,`scene`,`pay`,`business_info`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                it.groupId, it.groupName, it.beUid, it.roleType, it.headPic, it.unreadNum, it.isSticked, it.isNoDisturbed,
                it.createTime, it.lastMessageId, it.lastMessageJson, it.lastAutoMessageId, it.lastClientMessageId, it.isActive,
                it.extendInfoJson, it.groupOtherInfoJson, it.pid, it.scene, it.pay, it.businessInfo)
            it.groupId!!
        }
    }

    /**
     * Takes the first match; null when the group is not kept.
     */
    override fun query(groupId: Long): JgjGroupInfoPo? = rows("group_id = ?", groupId).firstOrNull()

    override fun queryUnread(): List<JgjGroupInfoPo> = rows("unread_num > 0")

    override fun queryWhere(where: String, vararg args: Any?): List<JgjGroupInfoPo> = rows(where, *args)

    /**
     * The m_ aliases keep the message's columns apart from the g.* ones, and a message joins only
     * when its id is positive and it belongs to the same group. Pinned rows come first (null
     * counts as 0), then the newest by last message time or, without one, create time, so a pinned
     * group from yesterday precedes an unpinned one from today.
     */
    override fun queryJoined(where: String, vararg args: Any?): List<InnerJoinGroupInfoPo> = db.queryRows(
        "SELECT g.*, m.msg_id AS m_msg_id, m.msg_sender AS m_msg_sender, m.send_time AS m_send_time FROM jgj_group_info g " +
            "LEFT JOIN jgj_message_info m ON m.msg_id = g.last_message_id AND m.group_id = g.group_id AND m.msg_id > 0 " +
            "WHERE $where ORDER BY IFNULL(g.is_sticked, 0) DESC, IFNULL(m.send_time, g.create_time) DESC", args, ::joined)

    /**
     * The ? marks of set bind before those of where: update("unread_num = ?", "group_id = ?", 0,
     * 7) sets group 7's unread count to 0.
     */
    override fun update(set: String, where: String, vararg args: Any?): Int =
        db.write("UPDATE jgj_group_info SET $set WHERE $where", *args)
}
