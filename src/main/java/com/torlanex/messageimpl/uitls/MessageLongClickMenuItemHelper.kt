package com.torlanex.messageimpl.uitls

import com.torlanex.messageimpl.bean.ItemClickBean
import com.torlanex.messageimpl.bean.MessageInfoBean

/** The long-press menu of a chat message. */
object MessageLongClickMenuItemHelper {

    /** The backend takes a recall within two minutes of sending. */
    private const val RECALL_MILLIS = 2 * 60 * 1000L

    /**
     * Text can be copied; one's own sent message can be recalled within two minutes, a failed one
     * resent; any message can be deleted here. Recalled and notice messages have no menu.
     */
    fun getMenuItems(message: MessageInfoBean): List<ItemClickBean> {
        if (message.msgType == "recall" || message.msgType == "notification") return emptyList()
        val items = mutableListOf<ItemClickBean>()
        if (message.msgType == "text") items += ItemClickBean(ItemClickBean.COPY, "复制", message)
        if (MessageShowViewUtils.isUserSelfSend(message.msgSender)) {
            val sendTime = message.sendTime ?: 0L
            if ((message.msgId ?: 0L) > 0 && message.msgState == 0 && System.currentTimeMillis() - sendTime < RECALL_MILLIS) {
                items += ItemClickBean(ItemClickBean.RECALL, "撤回", message)
            }
            if (message.msgState == 2) items += ItemClickBean(ItemClickBean.RESEND, "重发", message)
        }
        items += ItemClickBean(ItemClickBean.DELETE, "删除", message)
        return items
    }
}
