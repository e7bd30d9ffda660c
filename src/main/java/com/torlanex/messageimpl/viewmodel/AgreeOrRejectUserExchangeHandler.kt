/*
 * Handles the server reply to accepting or rejecting a user exchange request. On success it either
 * sends a fixed rejection notice into the conversation, or it refreshes the exchange work-card
 * check for the other user with the current role. It then records the new agree status on the
 * message. On failure it posts the server message as a toast.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.repo.SendMessageRepository
import com.jz.common.mamanger.UserManager
import com.jz.scaffold.keel.bean.RespRoot

internal class AgreeOrRejectUserExchangeHandler
constructor(
    private val status: Int,
    private val info: GroupInfoBean?,
    private val viewModel: MessageViewModel,
    private val msgId: Long?
) :
    (RespRoot<Any>) -> Unit {
    override fun invoke(root: RespRoot<Any>) {
        if (root.success()) {
            // -1 means the request was rejected
            if (status == -1) {
                SendMessageRepository.getInstance().sendTextMessage(
                    MessageDataInfo("对方已拒绝您要简历的请求"),
                    info,
                    "notification",
                    1,
                    2
                )
            } else {
                val role = UserManager.getUserRole()
                viewModel.getUserExchangeCheckWorkCard(
                    role,
                    info?.beUid.toString(),
                    2,
                    0,
                    null
                )
            }
            // Any status other than 1, including -1, is stored as 2, and a missing msgId becomes
            // 0.
            viewModel.modifyAgreeStatue(
                msgId ?: 0L,
                if (status == 1) 1 else 2
            )
        } else {
            viewModel._toastTipsContent.postValue(root.msg)
        }
    }
}
