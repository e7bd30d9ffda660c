/*
 * Manages the stored work-message group record through JgjWorkMessageInfoDaoHelper, with one
 * instance shared through getInstance. Every change (insert, delete, active flag, unread count,
 * create time) is queued on a lazily created group executor in call order, while
 * queryWorkMessageInfo reads on the caller's thread and does not wait for queued changes.
 */
package com.torlanex.messageimpl.repo

import com.torlanex.messageimpl.helper.JgjWorkMessageInfoDaoHelper
import com.torlanex.messageimpl.po.JgjWorkMessageInfoPo
import java.util.concurrent.ExecutorService

class DBWorkMessageRepository {

    private val mMsgGroupThreadExecutor: ExecutorService by lazy {
        createMsgGroupThreadExecutor()
    }

    companion object {
        private var mInstance: DBWorkMessageRepository? = null

        fun getInstance(): DBWorkMessageRepository {
            return mInstance ?: synchronized(this) {
                mInstance ?: DBWorkMessageRepository().apply {
                    mInstance = this
                }
            }
        }
    }

    fun insertWorkMessageInfo(jgjWorkMessageInfoPo: JgjWorkMessageInfoPo) {
        mMsgGroupThreadExecutor.execute {
            JgjWorkMessageInfoDaoHelper.insert(jgjWorkMessageInfoPo)
        }
    }

    /**
     * groupId defaults to -102 when the caller passes none. The declared return is non-null, so
     * callers get no null check here for a missing row.
     */
    fun queryWorkMessageInfo(groupId:Long = -102):JgjWorkMessageInfoPo{
        return JgjWorkMessageInfoDaoHelper.queryWorkMessageInfo(groupId)
    }

    fun deleteJobInfo(){
        mMsgGroupThreadExecutor.execute {
            JgjWorkMessageInfoDaoHelper.deleteJobInfo()
        }
    }

    fun modifyActiveState(groupId:Long,isActive:Int) {
        mMsgGroupThreadExecutor.execute {
            JgjWorkMessageInfoDaoHelper.modifyActiveState(groupId,isActive)
        }
    }

    fun modifyUnReadNumber(groupId:Long,unReadNumber:Int) {
        mMsgGroupThreadExecutor.execute {
            JgjWorkMessageInfoDaoHelper.modifyUnReadNumber(groupId,unReadNumber)
        }
    }

    /**
     * Arguments come as createTime then groupId, the reverse of the other modify methods, so
     * positional calls must keep that order.
     */
    fun updateCreateTime(createTime:Long,groupId:Long) {
        mMsgGroupThreadExecutor.execute {
            JgjWorkMessageInfoDaoHelper.updateCreateTime(createTime,groupId)
        }
    }

}
