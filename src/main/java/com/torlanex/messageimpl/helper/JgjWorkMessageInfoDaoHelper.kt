package com.torlanex.messageimpl.helper

import com.torlanex.messageimpl.po.JgjWorkMessageInfoPo
import database.AppDatabase

/** The conversation list's public entries (job replies -102 …), over AppDatabase's jgj_work_message_info. */
object JgjWorkMessageInfoDaoHelper {
    private val dao get() = AppDatabase.instance.jgjWorkMessageInfoDao()

    fun insert(po: JgjWorkMessageInfoPo) {
        if (po.groupId != null) dao.insert(po)
    }

    /** The kept entry, or an empty one of [groupId] when none is kept. */
    fun queryWorkMessageInfo(groupId: Long): JgjWorkMessageInfoPo =
        dao.query(groupId) ?: JgjWorkMessageInfoPo().apply { this.groupId = groupId }

    fun deleteJobInfo() = dao.deleteAll()

    fun modifyActiveState(groupId: Long, isActive: Int) = dao.updateActive(groupId, isActive)

    fun modifyUnReadNumber(groupId: Long, unReadNumber: Int) = dao.updateUnreadNum(groupId, unReadNumber)

    fun updateCreateTime(createTime: Long, groupId: Long) = dao.updateCreateTime(groupId, createTime)
}
