/*
 * Hands the conversation list to MessageConversationUtils.sortConversationDataList and returns
 * nothing, so any reordering has to happen within the list itself.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.uitls.MessageConversationUtils

internal object SortConversationsCallback : (MutableList<GroupInfoBean>) -> Unit {
    override fun invoke(datas: MutableList<GroupInfoBean>) {
        MessageConversationUtils.sortConversationDataList(datas)
    }
}
