package com.torlanex.messageimpl.viewmodel

import com.torlanex.messageimpl.upload.process.UPLOAD_KEY_CLIENT_MSG_ID
import com.torlanex.messageimpl.upload.process.UPLOAD_KEY_DATA_JSON
import com.torlanex.messageimpl.upload.process.UPLOAD_KEY_GROUP_INFO
import com.torlanex.messageimpl.upload.process.UPLOAD_KEY_MSG_TYPE
import com.torlanex.messageimpl.upload.process.UPLOAD_KEY_URL
import android.os.Bundle
import com.jz.basic.json.JsonProxy
import com.torlanex.messageimpl.bean.ExChaneWechatDataInfo
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.bean.ImageDataInfo
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.VoiceDataInfo
import com.torlanex.messageimpl.repo.DBMessageRepository
import com.torlanex.messageimpl.repo.SendMessageRepository

/*
 * MessageViewModel's work run in its coroutines (written for its calls; they wait in pending with it).
 * An upload task's bundle keys are UploadTaskProcessManager's.
 */

/** The conversation's kept draft (its text) to the input box. */
internal fun getDraftMessageTask(groupId: Long?, viewModel: MessageViewModel) {
    val draft = DBMessageRepository.getInstance().getDraftMessage(groupId) ?: return
    val text = draft.dataJson?.takeIf { it.isNotEmpty() }
        ?.let { JsonProxy.instance().fromJson(it, MessageDataInfo::class.java)?.text }
    if (!text.isNullOrEmpty()) viewModel._mDraftLiveData.postValue(text)
}

/** The answer [status] (1 agreed, 2 refused) kept on the card [msgId], and the card shown again with it. */
internal fun modifyAgreeStatueTask(msgId: Long, status: Int, viewModel: MessageViewModel) {
    val message = DBMessageRepository.getInstance().getMessageInfoForMessageId(mutableListOf(msgId)).firstOrNull() ?: return
    val info = message.dataJson?.takeIf { it.isNotEmpty() }
        ?.let { JsonProxy.instance().fromJson(it, ExChaneWechatDataInfo::class.java) } ?: ExChaneWechatDataInfo()
    info.isAgree = status
    val data = JsonProxy.instance().toJson(info)
    DBMessageRepository.getInstance().updateMessageDataForMessageId(msgId, data)
    viewModel._exchangeWorkCardMessageLive.postValue(MessageInfoBean.createFromInnerPo(message).apply { dataJson = data })
}

/** A local notice in the conversation, as the page sends its other notices. */
internal fun sendPromptMessageTask(groupInfo: GroupInfoBean?, text: String) {
    SendMessageRepository.getInstance().sendTextMessage(MessageDataInfo(text), groupInfo, "notification", 1, 3)
}

/**
 * An upload ended: on success the message's data takes the file's address and the message goes out
 * over the socket; otherwise it is marked failed. The page hears (client id, success) either way.
 */
internal fun sendUploadFilesLiveDataTask(bundle: Bundle?, taskState: Boolean, viewModel: MessageViewModel) {
    val clientMsgId = bundle?.getLong(UPLOAD_KEY_CLIENT_MSG_ID) ?: return
    val url = bundle.getString(UPLOAD_KEY_URL)
    val type = bundle.getString(UPLOAD_KEY_MSG_TYPE)
    val json = bundle.getString(UPLOAD_KEY_DATA_JSON)
    val data: Any? = when (type) {
        "pic" -> json?.let { JsonProxy.instance().fromJson(it, ImageDataInfo::class.java) }?.apply { msgSrc = url }
        "voice" -> json?.let { JsonProxy.instance().fromJson(it, VoiceDataInfo::class.java) }?.apply { msgSrc = url }
        else -> null
    }
    if (taskState && !url.isNullOrEmpty() && data != null) {
        DBMessageRepository.getInstance().updateMessageDataForClientMessageId(clientMsgId, JsonProxy.instance().toJson(data))
        val groupInfo = bundle.getSerializable(UPLOAD_KEY_GROUP_INFO) as? GroupInfoBean
        val socketMessageBean = SendMessageRepository.getInstance()
            .getSocketMessageBean(data, groupInfo, type ?: "", clientMsgId.toString(), 1)
        SendMessageRepository.getInstance().sendMessage(socketMessageBean)
        viewModel._mUploadFilesLiveData.value = clientMsgId to true
    } else {
        DBMessageRepository.getInstance().updateMessageState(2, clientMsgId.toString())
        viewModel._mUploadFilesLiveData.value = clientMsgId to false
    }
}

/** The number of AI replies kept in the conversation, for the page's reply limit. */
internal fun queryAiReplyMessageCount(groupInfo: GroupInfoBean?, viewModel: MessageViewModel) {
    val groupId = groupInfo?.groupId ?: return
    viewModel._bottomMaskVisible.postValue(DBMessageRepository.getInstance().queryAiReplyMessageCountInGroup(groupId).size)
}

/** The tag of the shortcut row's common-phrase segment (its phrases are listed under it). */
const val SEG_FILTER_TAG_NORMAL = "常用语"

/** History pages in the list's order: oldest first (by send time, then id). */
internal fun roamMessageComparator(): Comparator<MessageInfoBean> =
    compareBy<MessageInfoBean>({ it.sendTime ?: 0L }, { it.msgId ?: 0L })

/**
 * The exchange shortcuts the user already used in this conversation (the local notices the
 * requests leave: resume, WeChat, phone) close for the user's role, and the row drops them.
 */
internal fun removeClosedShortcutsCoroutine(messages: List<MessageInfoBean>, groupInfo: GroupInfoBean?, viewModel: MessageViewModel) {
    val roleType = groupInfo?.roleType ?: return
    val notices = messages.filter { it.msgType == "notification" && com.torlanex.messageimpl.uitls.MessageShowViewUtils.isUserSelfSend(it.msgSender) }
        .mapNotNull { m -> m.dataJson?.let { runCatching { JsonProxy.instance().fromJson(it, MessageDataInfo::class.java)?.text }.getOrNull() } }
    val closed = com.torlanex.messageimpl.uitls.MessageShortcutUtils.localShortcuts().mapNotNull { it.tagText }.filter { tag ->
        val key = tag.takeLast(2)
        notices.any { it.contains(key) }
    }
    if (closed.isEmpty()) return
    com.torlanex.messageimpl.uitls.MessageShortcutUtils.closeShortcuts(roleType, closed)
    viewModel._mRemoveClosedShortcutsLiveData.postValue(roleType)
}
