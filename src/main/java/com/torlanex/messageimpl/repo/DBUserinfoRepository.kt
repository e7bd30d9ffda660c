/*
 * Saves user rows through JgjUserInfoDaoHelper on a lazily created executor and reads them back on
 * the caller's thread, turning each JgjUserInfoPo into a UserInfoBean with createFromPo. One
 * instance is shared through getInstance and is created under the companion lock on first use.
 */
package com.torlanex.messageimpl.repo

import com.torlanex.messageimpl.bean.UserInfoBean
import com.torlanex.messageimpl.helper.JgjUserInfoDaoHelper
import com.torlanex.messageimpl.po.JgjUserInfoPo
import java.util.concurrent.ExecutorService

class DBUserinfoRepository {

    private val mMsgInfoThreadExecutor: ExecutorService by lazy {
        createMsgInfoThreadExecutor()
    }

    companion object {
        private var mInstance: DBUserinfoRepository? = null

        fun getInstance(): DBUserinfoRepository {
            return mInstance ?: synchronized(this) {
                mInstance ?: DBUserinfoRepository().apply {
                    mInstance = this
                }
            }
        }
    }

    fun insertMessage(jgjUserInfoPo: JgjUserInfoPo) {
        insertMessageDirectly(listOf(jgjUserInfoPo))
    }

    fun insertMessageDirectly(jgjUserInfoPo: List<JgjUserInfoPo>) {
        mMsgInfoThreadExecutor.execute {
            JgjUserInfoDaoHelper.insert(jgjUserInfoPo)
        }
    }

    /**
     * Returns null when the DAO finds no row for uid; otherwise the found row is converted and
     * returned from inside let.
     */
    fun queryUserInfo(uid:Long):UserInfoBean?{
        JgjUserInfoDaoHelper.getSingleUserInfo(uid)?.let {
            return UserInfoBean.createFromPo(it)
        }
        return null
    }

    fun queryUserInfo(uid: Collection<Long>): List<UserInfoBean> {
        return JgjUserInfoDaoHelper.queryUserInfo(uid).map {
            UserInfoBean.createFromPo(it)
        }
    }

}
