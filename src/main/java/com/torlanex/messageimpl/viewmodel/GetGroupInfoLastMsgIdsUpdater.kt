/*
 * Takes each group in a successful group-info response that has a positive startMsgId and saves an
 * extra last message id for it in the conversation database.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.dto.JgjGroupInfoDto
import com.torlanex.messageimpl.repo.DBMsgConversationRepository
import com.jz.scaffold.keel.bean.RespRoot

internal object GetGroupInfoLastMsgIdsUpdater : (RespRoot<MutableList<JgjGroupInfoDto>>) -> Unit {
    override fun invoke(root: RespRoot<MutableList<JgjGroupInfoDto>>) {
        val list = root.data
        if (root.success()) {
            if (list != null && list.isNotEmpty()) {
                // Each pair is groupId to startMsgId minus one, so startMsgId 500 gives 499. A
                // missing groupId becomes 0.
                DBMsgConversationRepository.getInstance()
                    .insertOrUpdateExtraLastMsgIds(
                        list.filter { (it.groupInfo?.startMsgId ?: 0L) > 0L }
                            .map {
                                (it.groupInfo?.groupId ?: 0L) to
                                        ((it.groupInfo?.startMsgId ?: 1L) - 1L)
                            }
                    )
            }
        }
    }
}
