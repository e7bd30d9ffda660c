package com.torlanex.messageimpl.db

import android.database.Cursor
import androidx.room.RoomDatabase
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
    }

    private fun rows(where: String, vararg args: Any?) = db.queryRows("SELECT * FROM jgj_group_info WHERE $where", args, ::po)

    override fun insert(list: List<JgjGroupInfoPo>): List<Long> = db.inTransaction {
        list.filter { it.groupId != null }.map {
            db.write("INSERT OR REPLACE INTO `jgj_group_info` (`group_id`,`group_name`,`be_uid`,`role_type`,`head_pic`,`unread_num`," +
                "`is_sticked`,`is_no_disturbed`,`create_time`,`last_message_id`,`last_message_json`,`last_auto_message_id`," +
                "`last_client_message_id`,`is_active`,`extend_info_json`,`group_other_info_json`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                it.groupId, it.groupName, it.beUid, it.roleType, it.headPic, it.unreadNum, it.isSticked, it.isNoDisturbed,
                it.createTime, it.lastMessageId, it.lastMessageJson, it.lastAutoMessageId, it.lastClientMessageId, it.isActive,
                it.extendInfoJson, it.groupOtherInfoJson)
            it.groupId!!
        }
    }

    override fun query(groupId: Long): JgjGroupInfoPo? = rows("group_id = ?", groupId).firstOrNull()

    override fun queryUnread(): List<JgjGroupInfoPo> = rows("unread_num > 0")
}
