/*
 * Stores and reads shield-word rows through JgjShieldWordsInfoDaoHelper from one process-wide
 * instance. Writes are queued on a lazily created executor, while queryShieldWordsInfoList runs
 * the DAO on the caller's thread.
 */
package com.torlanex.messageimpl.repo

import com.torlanex.messageimpl.helper.JgjShieldWordsInfoDaoHelper
import com.torlanex.messageimpl.po.JgjShieldWordsPo
import java.util.concurrent.ExecutorService

class DBShieldWordsRepository {

    private val mMsgInfoThreadExecutor: ExecutorService by lazy {
        createMsgInfoThreadExecutor()
    }

    companion object {
        private var mInstance: DBShieldWordsRepository? = null

        fun getInstance(): DBShieldWordsRepository {
            // Double-checked creation: the fast path skips the lock once an instance exists, and
            // the second check inside synchronized stops two threads from each creating one.
            return mInstance ?: synchronized(this) {
                mInstance ?: DBShieldWordsRepository().apply {
                    mInstance = this
                }
            }
        }
    }

    fun insertMessage(jgjShieldWordsPo: JgjShieldWordsPo) {
        insertMessageDirectly(listOf(jgjShieldWordsPo))
    }

    fun insertMessageDirectly(jgjShieldWordsPo: List<JgjShieldWordsPo>?) {
        mMsgInfoThreadExecutor.execute {
            JgjShieldWordsInfoDaoHelper.insert(jgjShieldWordsPo)
        }
    }

    fun queryShieldWordsInfoList():List<JgjShieldWordsPo>{
        return JgjShieldWordsInfoDaoHelper.queryShieldWordsInfoList()
    }

}
