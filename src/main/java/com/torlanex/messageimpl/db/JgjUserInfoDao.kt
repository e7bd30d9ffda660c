package com.torlanex.messageimpl.db

import androidx.room.Dao
import com.torlanex.messageimpl.po.JgjUserInfoPo

/** Chat partners' profiles, table jgj_user_info. */
@Dao
interface JgjUserInfoDao {
    /** Adds the rows, replacing a user's earlier row. */
    fun insert(list: List<JgjUserInfoPo>)

    fun queryUserInfo(uids: Collection<Long>): List<JgjUserInfoPo>
}
