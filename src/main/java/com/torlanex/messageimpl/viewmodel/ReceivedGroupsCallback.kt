/*
 * Updates each conversation's last-shown message and last-auto-reply message from a batch of
 * received messages. The messages are grouped by groupId. For each group, two highest ids are
 * taken: the newest message that is list-shown and active, and the newest message of any kind.
 * Each one is written into the matching GroupInfoBean only when it is newer than what that group
 * already holds, and the supplied list is changed in place.
 */
package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.uitls.MessageTypeListShowUtils

internal class ReceivedGroupsCallback(private val messageList: List<JgjMessageInfoPo>) :  (MutableList<GroupInfoBean>) -> Unit {
    override fun invoke(groups: MutableList<GroupInfoBean>) {
        //分离出同一个群的item
        val messagesGroupByGroupId = messageList.groupBy { it.groupId }
        //这里的messageBeans是已经通过groupId进行分组的
        messagesGroupByGroupId.forEach { messageBeans ->
            //列表消息
            val lastMessageInfoId = messageBeans.value.filter {
                // A message counts when its type's list-show value is 1 and isActivte() is above
                // 0, with null treated as 0; elvis binds tighter than >, so this reads
                // (isActivte() ?: 0) > 0.
                MessageTypeListShowUtils.getListShowValue(it.msgType) == 1 && it.isActivte() ?: 0 > 0
            }.maxOfOrNull { it.msgId ?: 0L } ?: 0L
            val lastMessageInfo = messageList.firstOrNull{ it.msgId == lastMessageInfoId }
            val lastMessageGroupIndex = groups.indexOfFirst { it.groupId == lastMessageInfo?.groupId }
            // Example: group A holds msgId 3 and the batch has list-shown ids 4 and 5, so 5
            // replaces it; if A already held 6, nothing changes. A missing stored id counts as 0.
            if (lastMessageGroupIndex != -1 && (groups[lastMessageGroupIndex].lastMessageInfo?.msgId ?: 0L) < lastMessageInfoId) {
                groups[lastMessageGroupIndex].lastMessageInfo = lastMessageInfo?.let { MessageInfoBean.createFromPo(it) }
            }
            //自动回复
            val lastAutoMessageInfoId = messageBeans.value.filter { it.msgId != null }.maxOfOrNull { it.msgId!! } ?: 0L
            val lastAutoMessageInfo =  messageList.firstOrNull{ it.msgId == lastAutoMessageInfoId }
            val lastAutoMessageGroupIndex = groups.indexOfFirst { it.groupId == lastAutoMessageInfo?.groupId }
            if (lastAutoMessageGroupIndex != -1) {
                if ((groups[lastAutoMessageGroupIndex].lastAutoMessageInfo?.msgId
                        ?: 0L) < lastAutoMessageInfoId
                ) {
                    groups[lastAutoMessageGroupIndex].lastAutoMessageInfo =
                        lastAutoMessageInfo?.let {
                            MessageInfoBean.createFromPo(
                                it
                            )
                        }
                }
            }
        }
    }
}
