package com.torlanex.messageimpl.serviceimpl

import android.content.Context
import com.jz.basic.json.JsonProxy
import com.jz.common.compat.service.IConversationService
import com.torlanex.messageimpl.bean.ExChaneWechatDataInfo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import io.reactivex.schedulers.Schedulers

/**
 * A worker's application answered outside the chat (the pending applications page): the kept
 * application cards of that sign-up in the user's chat with the worker take the answer (status 2
 * 合适 → agreed, else refused), as the chat's own answer marks them.
 */
class ConversationService : IConversationService {

    override fun init(context: Context?) {}

    override fun updateLocalMessageStatus(userId: String, signUpId: Any?, status: Any?) {
        val uid = userId.toLongOrNull() ?: return
        val signUp = signUpId?.toString()?.toLongOrNull() ?: return
        val agreed = if (status?.toString() == "2") AGREED else REFUSED
        Schedulers.io().scheduleDirect {
            val chat = DBMsgConversationRepository.getInstance().queryGroupInfoForBeUid(uid, RECRUITER) ?: return@scheduleDirect
            val groupId = chat.groupId ?: return@scheduleDirect
            APPLY_TYPES.flatMap { DBMessageRepository.getInstance().selectMessageInfoForMsgType(it, groupId) }.forEach { message ->
                val info = message.dataJson?.takeIf { it.isNotEmpty() }
                    ?.let { JsonProxy.instance().fromJson(it, ExChaneWechatDataInfo::class.java) } ?: return@forEach
                val msgId = message.msgId ?: return@forEach
                if (info.signUpId != signUp) return@forEach
                info.isAgree = agreed
                DBMessageRepository.getInstance().updateMessageDataForMessageId(msgId, JsonProxy.instance().toJson(info))
            }
        }
    }

    private companion object {
        const val RECRUITER = 2
        const val AGREED = 1
        const val REFUSED = 2
        val APPLY_TYPES = listOf("applyFor", "applyJob", "applyInvite")
    }
}
