package com.torlanex.messageimpl.serviceimpl

import android.content.Context
import com.jz.basic.json.JsonProxy
import com.jz.worki.i.IJobMessageService
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.dto.BusinessInfo
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import io.reactivex.schedulers.Schedulers

/**
 * The message part's side of the work part's collections: the kept chat with the collected (or no
 * longer collected) worker, the user as recruiter, takes the new state, so its collect mark shows it.
 */
class JobMessageService : IJobMessageService {

    override fun init(context: Context?) {}

    override fun modifyCollectGroupExtendInfo(uid: Long, status: Int) {
        Schedulers.io().scheduleDirect {
            val repository = DBMsgConversationRepository.getInstance()
            val chat = repository.queryGroupInfoForBeUid(uid, RECRUITER) ?: return@scheduleDirect
            val info = GroupInfoBean.createFromPo(chat).groupOtherInfo?.businessInfo ?: BusinessInfo()
            info.collectedWorker = status
            repository.updateGroupExtendInfo(uid, JsonProxy.instance().toJson(info))
        }
    }

    private companion object {
        const val RECRUITER = 2
    }
}
