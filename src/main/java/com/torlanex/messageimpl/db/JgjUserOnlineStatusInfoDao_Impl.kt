/*
 * Stores and reads UserOnlineStatusPo rows in user_online_status with the shared queryRows, write
 * and inTransaction helpers. insert writes the whole list in one transaction, and both queries
 * turn each row into a Po through po, where a NULL or missing column leaves the field null.
 */
package com.torlanex.messageimpl.db

import android.database.Cursor
import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.UserOnlineStatusPo

/** JgjUserOnlineStatusInfoDao on table user_online_status, as Room would write it. */
class JgjUserOnlineStatusInfoDao_Impl(private val db: RoomDatabase) : JgjUserOnlineStatusInfoDao {

    private fun po(c: Cursor) = UserOnlineStatusPo().apply {
        uid = c.long("uid"); onlineStatus = c.int("online_status"); updateTime = c.long("update_time")
    }

    override fun insert(list: List<UserOnlineStatusPo>) = db.inTransaction {
        // A row without a uid is skipped, so a list of three with one null uid writes two rows.
        list.filter { it.uid != null }.forEach {
            db.write("INSERT OR REPLACE INTO `user_online_status` (`uid`,`online_status`,`update_time`) VALUES (?,?,?)",
                it.uid, it.onlineStatus, it.updateTime)
        }
    }

    /**
     * One placeholder per uid, e.g. two uids give "uid IN (?,?)".
     */
    override fun query(uids: Collection<Long>): List<UserOnlineStatusPo> =
        db.queryRows("SELECT * FROM user_online_status WHERE uid IN (${marks(uids.size)})", uids.toTypedArray(), ::po)

    override fun queryAll(): List<UserOnlineStatusPo> = db.queryRows("SELECT * FROM user_online_status", emptyArray(), ::po)
}
