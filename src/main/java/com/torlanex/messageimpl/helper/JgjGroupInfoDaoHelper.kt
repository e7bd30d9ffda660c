package com.torlanex.messageimpl.helper

import com.torlanex.messageimpl.po.JgjGroupInfoPo
import database.AppDatabase

/** The kept conversations, over AppDatabase's jgj_group_info. */
object JgjGroupInfoDaoHelper {
    private val dao get() = AppDatabase.instance.jgjGroupInfoDao()

    /** The group ids written. */
    fun insert(list: List<JgjGroupInfoPo>): List<Long> = dao.insert(list)

    fun queryGroupInfo(groupId: Long): JgjGroupInfoPo? = dao.query(groupId)

    /** The conversations with unread messages. */
    fun queryUnreadNum(): List<JgjGroupInfoPo> = dao.queryUnread()
}
