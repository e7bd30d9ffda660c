package com.torlanex.messageimpl.helper

import com.torlanex.messageimpl.po.UserOnlineStatusPo
import database.AppDatabase

/** The chat partners' kept online status, over AppDatabase's user_online_status. */
object JgjUserOnlineStatusInfoDaoHelper {
    private val dao get() = AppDatabase.instance.jgjUserOnlineStatusInfoDaoDao()

    /** Nothing to keep for a null list. */
    fun insert(list: List<UserOnlineStatusPo>?) {
        if (!list.isNullOrEmpty()) dao.insert(list)
    }

    fun queryOnlineStatusInfo(uids: Collection<Long>): List<UserOnlineStatusPo> =
        if (uids.isEmpty()) emptyList() else dao.query(uids)

    /** Every kept user's status, by user id (a row without status counts as 0). */
    fun queryOnlineStatusInfo(): MutableMap<Long, Int> =
        dao.queryAll().filter { it.uid != null }.associateTo(mutableMapOf()) { it.uid!! to (it.onlineStatus ?: 0) }
}
