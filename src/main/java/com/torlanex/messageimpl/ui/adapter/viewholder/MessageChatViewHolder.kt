package com.torlanex.messageimpl.ui.adapter.viewholder

import android.view.View
import com.jz.basic.json.JsonProxy
import com.jz.messageimpl.databinding.MessageItemChatBinding
import com.torlanex.messageimpl.bean.ExChaneWechatDataInfo
import com.torlanex.messageimpl.bean.FileDataInfo
import com.torlanex.messageimpl.bean.LocationDataInfo
import com.torlanex.messageimpl.bean.MessageDataInfo
import com.torlanex.messageimpl.bean.MessageInfoBean
import com.torlanex.messageimpl.bean.VoiceDataInfo
import com.torlanex.messageimpl.ui.adapter.renderer.UserInfoRenderer
import com.torlanex.messageimpl.ui.adapter.renderer.UserInfoViewClip
import com.torlanex.messageimpl.uitls.MessageShowViewUtils

/** A chat message's row: the bubble on the sender's side, with heads, time, state and an exchange card's answers. */
internal object MessageChatViewHolder {

    /** The kinds shown as a centred notice instead of a bubble. */
    private val NOTICE_TYPES = setOf("notification", "recall", "improveUserInfo", "guide_company_photo", "risk")

    /** Cards that ask the other side to agree or refuse. */
    private val ASK_TYPES = setOf("exchangeWechat", "exchangePhone", "exchangeWorkCard", "applyFor", "applyJob", "applyInvite")

    fun isNotice(message: MessageInfoBean): Boolean = message.msgType in NOTICE_TYPES

    /** The words a message shows, by its kind. */
    fun contentText(message: MessageInfoBean): String {
        val json = message.dataJson?.takeIf { it.isNotEmpty() } ?: return message.msgText ?: ""
        return try {
            when (message.msgType) {
                "pic" -> "[图片]"
                "voice" -> "[语音] ${JsonProxy.instance().fromJson(json, VoiceDataInfo::class.java)?.seconds?.toInt() ?: 0}\""
                "locationMsg" -> "[位置] " + (JsonProxy.instance().fromJson(json, LocationDataInfo::class.java)?.title ?: "")
                "file" -> "[简历] " + (JsonProxy.instance().fromJson(json, FileDataInfo::class.java)?.fileName ?: "")
                "resume" -> "[名片]"
                "recall" -> if (MessageShowViewUtils.isUserSelfSend(message.msgSender)) "你撤回了一条消息" else "对方撤回了一条消息"
                in ASK_TYPES -> JsonProxy.instance().fromJson(json, ExChaneWechatDataInfo::class.java)?.text ?: ""
                else -> JsonProxy.instance().fromJson(json, MessageDataInfo::class.java)?.text ?: message.msgText ?: ""
            }
        } catch (e: Exception) {
            message.msgText ?: ""
        }
    }

    fun bind(binding: MessageItemChatBinding, message: MessageInfoBean) {
        UserInfoRenderer.renderingBasicView(message, binding.flLeft, binding.flRight, binding.tvTime)
        UserInfoRenderer.renderingUserInfo(message, UserInfoViewClip(UserInfoViewClip.Avatar(binding.viewHeadLeft, binding.viewHeadRight)))
        val text = contentText(message)
        val self = MessageShowViewUtils.isUserSelfSend(message.msgSender)
        if (self) {
            binding.tvRightText.text = text
            UserInfoRenderer.setMessageState(message, binding.sendState)
            UserInfoRenderer.setItemLongClickListener(message, binding.clContentRight)
            UserInfoRenderer.setOnFailedStateItemClick(message, binding.sendState, binding.clContentRight)
        } else {
            binding.tvLeftText.text = text
            UserInfoRenderer.setItemLongClickListener(message, binding.clContentLeft)
            val unanswered = message.msgType in ASK_TYPES && try {
                (JsonProxy.instance().fromJson(message.dataJson, ExChaneWechatDataInfo::class.java)?.isAgree ?: 0) == 0
            } catch (e: Exception) {
                false
            }
            binding.llLeftActions.visibility = if (unanswered) View.VISIBLE else View.GONE
        }
    }
}
