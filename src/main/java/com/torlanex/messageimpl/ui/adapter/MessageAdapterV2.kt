package com.torlanex.messageimpl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding
import com.jz.basic.log.LogProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.databinding.MessageItemChatBinding
import com.jz.messageimpl.databinding.MessageItemChatNoticeBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.po.JgjMessageInfoPo
import com.torlanex.messageimpl.ui.adapter.viewholder.MessageChatViewHolder
import com.torlanex.messageimpl.uitls.MessageShowViewUtils

/**
 * The chat page's messages, oldest first: the two sides' bubbles, and notices (local notes,
 * recalls, guides with their link) centred. The socket's answers (receipt, recall, read by the other side) change
 * the listed message in place, found by its client id or message id.
 */
class MessageAdapterV2 : CommonViewBindingAdapter<MessageInfoBean, ViewBinding>() {

    override fun getDefItemViewType(position: Int): Int =
        if (MessageChatViewHolder.isNotice(data[position])) TYPE_NOTICE else TYPE_CHAT

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ViewBinding> {
        val inflater = LayoutInflater.from(parent.context)
        return if (viewType == TYPE_NOTICE) ViewBindingHolder(MessageItemChatNoticeBinding.inflate(inflater, parent, false))
        else ViewBindingHolder(MessageItemChatBinding.inflate(inflater, parent, false))
    }

    override fun handleViewData(holder: ViewBindingHolder<ViewBinding>, itemData: MessageInfoBean) {
        when (val binding = holder.viewBinding) {
            is MessageItemChatNoticeBinding -> MessageChatViewHolder.bindNotice(binding.tvNotice, itemData)
            is MessageItemChatBinding -> MessageChatViewHolder.bind(binding, itemData)
        }
    }

    fun hasHeaderLayout(): Boolean = headerLayoutCount > 0

    /** Older messages put before the listed ones. */
    fun addData(position: Int, list: Collection<MessageInfoBean>?) {
        if (list.isNullOrEmpty()) return
        val at = position.coerceIn(0, data.size)
        data.addAll(at, list)
        notifyItemRangeInserted(headerLayoutCount + at, list.size)
    }

    /** A listed message takes [message]'s data (an exchange card answered). */
    fun modifyMessageData(message: MessageInfoBean?) {
        message ?: return
        val index = data.indexOfFirst { (message.msgId ?: 0L) > 0 && it.msgId == message.msgId }
        if (index == -1) return
        data[index].dataJson = message.dataJson
        notifyItemChanged(headerLayoutCount + index)
    }

    fun consoleLog(text: String) {
        LogProxy.instance().i("MessageAdapterV2", text)
    }

    /** The backend's receipt: the sent message takes its id and time. */
    fun sendMessageSucceed(message: Any?) = updateSent(message as? JgjMessageInfoPo, 0)

    fun sendMessageFailed(message: Any?) = updateSent(message as? JgjMessageInfoPo, 2)

    private fun updateSent(po: JgjMessageInfoPo?, state: Int) {
        val clientMsgId = po?.clientMsgId ?: return
        val index = data.indexOfFirst { it.clientMsgId == clientMsgId }
        if (index == -1) return
        data[index].apply {
            msgState = state
            if (state == 0) {
                po.msgId?.let { msgId = it }
                po.sendTime?.let { sendTime = it }
            }
        }
        notifyItemChanged(headerLayoutCount + index)
    }

    /** A message recalled: it shows as a recall notice. */
    fun recallMessageSucceed(message: Any?) {
        val po = message as? JgjMessageInfoPo ?: return
        val index = data.indexOfFirst { it.msgId == po.msgId }
        if (index == -1) return
        data[index].apply {
            msgType = "recall"
            po.dataJson?.let { dataJson = it }
        }
        notifyItemChanged(headerLayoutCount + index)
    }

    /** The other side read up to the message: the user's messages until it count as read. */
    fun updateOtherReadMeMessageState(message: Any?) {
        val po = message as? JgjMessageInfoPo ?: return
        val upTo = po.msgId ?: return
        data.forEachIndexed { index, item ->
            if (MessageShowViewUtils.isUserSelfSend(item.msgSender) && (item.msgId ?: 0L) in 1..upTo && item.readMemberCount != 1) {
                item.readMemberCount = 1
                notifyItemChanged(headerLayoutCount + index)
            }
        }
    }

    companion object {
        const val TYPE_CHAT = 1
        const val TYPE_NOTICE = 2
    }
}
