/*
 * Each GroupInfoBean is bound in convert to one message_item_group_bomb_user row. Nulls fall back
 * to empty text, a zero count or a hidden view, and the tap handler is set again on every bind.
 */
package com.torlanex.jlongg.main.activity.bomb.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.torlanex.jlongg.R
import com.torlanex.messageimpl.bean.GroupInfoBean
import com.torlanex.messageimpl.helper.GetSingleChatHelper

/** The workers a recruitment's mass message reached: name, last message, unread count, whether they answered; a tap opens the chat. */
class InviteUserAdapter : BaseQuickAdapter<GroupInfoBean, BaseViewHolder>(R.layout.message_item_group_bomb_user) {

    override fun convert(helper: BaseViewHolder, item: GroupInfoBean) {
        helper.setText(R.id.tv_name, item.groupName.orEmpty())
        helper.setText(R.id.tv_last_message, item.lastMessageInfo?.msgText.orEmpty())
        // A null count is taken as 0, which hides the badge.
        val unread = item.unreadNum ?: 0
        helper.getView<TextView>(R.id.tv_unread).apply {
            text = unread.toString()
            visibility = if (unread > 0) View.VISIBLE else View.GONE
        }
        helper.getView<View>(R.id.tv_replied).visibility = if (item.extendInfo?.bombReply == 1) View.VISIBLE else View.GONE
        // The item is captured at bind time, so a recycled row opens the chat it now shows; a null
        // groupId makes the tap do nothing.
        helper.itemView.setOnClickListener { GetSingleChatHelper.create("/chat/message", item.groupId ?: return@setOnClickListener) }
    }
}
