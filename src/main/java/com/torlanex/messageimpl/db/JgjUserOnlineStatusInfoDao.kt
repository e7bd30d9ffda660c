package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.UserOnlineStatusPo

/** Chat partners' online status, table user_online_status. */
@Dao
interface JgjUserOnlineStatusInfoDao {
    /** Adds the rows, replacing a user's earlier row. */
    fun insert(list: List<UserOnlineStatusPo>)

    fun query(uids: Collection<Long>): List<UserOnlineStatusPo>

    fun queryAll(): List<UserOnlineStatusPo>
}
