/*
 * Keeps users' online status rows through JgjUserOnlineStatusInfoDaoHelper, reached through one
 * shared instance from getInstance. Single and batch inserts go to a lazily created executor, and
 * both queries call the DAO directly on the caller's thread, so nothing here orders a query after
 * an earlier insert.
 */
package com.torlanex.messageimpl.repo

import com.torlanex.messageimpl.helper.JgjUserOnlineStatusInfoDaoHelper
import com.torlanex.messageimpl.po.UserOnlineStatusPo
import java.util.concurrent.ExecutorService

class DBUserOnlineStatusRepository {

    private val mMsgInfoThreadExecutor: ExecutorService by lazy {
        createMsgInfoThreadExecutor()
    }

    companion object {
        private var mInstance: DBUserOnlineStatusRepository? = null

        fun getInstance(): DBUserOnlineStatusRepository {
            return mInstance ?: synchronized(this) {
                mInstance ?: DBUserOnlineStatusRepository().apply {
                    mInstance = this
                }
            }
        }
    }

    /**
     * Wraps the row in a one-item list so single and batch inserts share one path.
     */
    fun insertMessage(jgjUserInfoPo: UserOnlineStatusPo) {
        insertMessageDirectly(listOf(jgjUserInfoPo))
    }

    fun insertMessageDirectly(jgjUserInfoPo: List<UserOnlineStatusPo>?) {
        mMsgInfoThreadExecutor.execute {
            JgjUserOnlineStatusInfoDaoHelper.insert(jgjUserInfoPo)
        }
    }

    fun queryOnlineStatusInfo(uid: Collection<Long>): List<UserOnlineStatusPo> {
        return JgjUserOnlineStatusInfoDaoHelper.queryOnlineStatusInfo(uid)
    }

    fun queryOnlineStatusInfo(): MutableMap<Long, Int> {
        return JgjUserOnlineStatusInfoDaoHelper.queryOnlineStatusInfo()
    }
}
