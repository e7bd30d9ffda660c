/*
 * Maps jgj_user_info rows to and from JgjUserInfoPo through the shared queryRows, write and
 * inTransaction helpers. insert writes the whole list in one transaction, and queryUserInfo reads
 * each matching row back through po.
 */
package com.torlanex.messageimpl.db

import android.database.Cursor
import androidx.room.RoomDatabase
import com.torlanex.messageimpl.po.JgjUserInfoPo

/** JgjUserInfoDao on table jgj_user_info, as Room would write it (the build runs no annotation processor). */
class JgjUserInfoDao_Impl(private val db: RoomDatabase) : JgjUserInfoDao {

    /**
     * Each field is read by column name; a missing or NULL column leaves that field null instead
     * of failing.
     */
    private fun po(c: Cursor) = JgjUserInfoPo().apply {
        uid = c.long("uid"); userName = c.str("user_name"); headPic = c.str("head_pic")
    }

    override fun insert(list: List<JgjUserInfoPo>) = db.inTransaction {
        list.filter { it.uid != null }.forEach {
            db.write("INSERT OR REPLACE INTO `jgj_user_info` (`uid`,`user_name`,`head_pic`) VALUES (?,?,?)", it.uid, it.userName, it.headPic)
        }
    }

    /**
     * marks gives one placeholder per uid, e.g. three uids become "uid IN (?,?,?)" bound to those
     * three values in order.
     */
    override fun queryUserInfo(uids: Collection<Long>): List<JgjUserInfoPo> =
        db.queryRows("SELECT * FROM jgj_user_info WHERE uid IN (${marks(uids.size)})", uids.toTypedArray(), ::po)
}
