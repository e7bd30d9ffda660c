/*
 * Wraps the user profile DAO, answering single and batch lookups by user id.
 */
package com.torlanex.messageimpl.helper

import com.torlanex.messageimpl.po.JgjUserInfoPo
import database.AppDatabase

/** The chat partners' kept profiles, over AppDatabase's jgj_user_info. */
object JgjUserInfoDaoHelper {
    private val dao get() = AppDatabase.instance.jgjUserInfoDao()

    fun insert(list: List<JgjUserInfoPo>) = dao.insert(list)

    /**
     * Null when no row matches this uid.
     */
    fun getSingleUserInfo(uid: Long): JgjUserInfoPo? = dao.queryUserInfo(listOf(uid)).firstOrNull()

    /**
     * An empty id collection returns at once, without a query.
     */
    fun queryUserInfo(uids: Collection<Long>): List<JgjUserInfoPo> = if (uids.isEmpty()) emptyList() else dao.queryUserInfo(uids)
}
