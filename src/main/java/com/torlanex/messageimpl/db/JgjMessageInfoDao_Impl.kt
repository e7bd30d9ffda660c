/*
 * Keeps chat messages in jgj_message_info through SQL strings on the given RoomDatabase, with po
 * mapping each row back by column name. insert removes any earlier copy before writing; the other
 * methods take caller-written where and set fragments whose ? marks bind from the given arguments
 * in order.
 */
package com.torlanex.messageimpl.db

import android.database.Cursor
import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.JgjGroupInfoPo
import com.torlanex.messageimpl.po.JgjMessageInfoPo

/** JgjMessageInfoDao on table jgj_message_info, as Room would write it (the build runs no annotation processor). */
class JgjMessageInfoDao_Impl(private val db: RoomDatabase) : JgjMessageInfoDao {

    private fun po(c: Cursor) = JgjMessageInfoPo().apply {
        msgId = c.long("msg_id"); groupId = c.long("group_id"); msgType = c.str("msg_type"); msgSender = c.long("msg_sender")
        sendTime = c.long("send_time"); msgText = c.str("msg_text"); isActivte = c.int("is_activte"); readed = c.int("readed")
        received = c.int("received"); readMemberCount = c.int("read_member_count"); sysMsgType = c.str("sys_msg_type")
        classType = c.str("class_type"); dataJson = c.str("data_json"); clientMsgId = c.str("client_msg_id"); msgState = c.int("msg_state")
    }

    /**
     * The whole list is written in one transaction.
     */
    override fun insert(list: List<JgjMessageInfoPo>) = db.inTransaction {
        list.forEach {
            // A kept copy is removed first by its server id, then by its client id within the same
            // group, so the server's copy of a message sent locally with client_msg_id "a" and no
            // msg_id takes the local row's place; IS also matches a null group.
            val id = it.msgId ?: 0L
            if (id > 0) db.write("DELETE FROM jgj_message_info WHERE msg_id = ?", id)
            if (!it.clientMsgId.isNullOrEmpty()) {
                db.write("DELETE FROM jgj_message_info WHERE client_msg_id = ? AND group_id IS ?", it.clientMsgId, it.groupId)
            }
            db.write("INSERT INTO `jgj_message_info` (`msg_id`,`group_id`,`msg_type`,`msg_sender`,`send_time`,`msg_text`,`is_activte`," +
                "`readed`,`received`,`read_member_count`,`sys_msg_type`,`class_type`,`data_json`,`client_msg_id`,`msg_state`) " +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                it.msgId, it.groupId, it.msgType, it.msgSender, it.sendTime, it.msgText, it.isActivte, it.readed, it.received,
                it.readMemberCount, it.sysMsgType, it.classType, it.dataJson, it.clientMsgId, it.msgState)
        }
    }

    /**
     * The where arguments come first, then limit and offset for the two trailing marks; SQLite
     * reads a limit of -1 as no limit.
     */
    override fun query(where: String, args: Array<out Any?>, orderBy: String, limit: Int, offset: Int): List<JgjMessageInfoPo> =
        db.queryRows("SELECT * FROM jgj_message_info WHERE $where ORDER BY $orderBy LIMIT ? OFFSET ?", arrayOf(*args, limit, offset), ::po)

    override fun count(where: String, vararg args: Any?): Int =
        db.queryRows("SELECT COUNT(*) FROM jgj_message_info WHERE $where", args) { it.getInt(0) }.first()

    override fun msgIdBound(max: Boolean, where: String, vararg args: Any?): Long =
        db.queryRows("SELECT ${if (max) "MAX" else "MIN"}(msg_id) FROM jgj_message_info WHERE $where", args) {
            // MAX or MIN over no rows yields NULL, reported as 0.
            if (it.isNull(0)) 0L else it.getLong(0)
        }.first()

    /**
     * The count is carried in unreadNum; the other fields stay unset.
     */
    override fun countByGroup(where: String, vararg args: Any?): List<JgjGroupInfoPo> =
        db.queryRows("SELECT group_id, COUNT(*) AS n FROM jgj_message_info WHERE $where GROUP BY group_id", args) { c ->
            JgjGroupInfoPo().apply { groupId = c.long("group_id"); unreadNum = c.int("n") }
        }

    override fun update(set: String, where: String, vararg args: Any?): Int =
        db.write("UPDATE jgj_message_info SET $set WHERE $where", *args)

    override fun delete(where: String, vararg args: Any?): Int = db.write("DELETE FROM jgj_message_info WHERE $where", *args)

    override fun <T> transaction(block: () -> T): T = db.inTransaction(block)
}
