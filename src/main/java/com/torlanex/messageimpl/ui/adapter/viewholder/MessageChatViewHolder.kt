package com.torlanex.messageimpl.ui.adapter.viewholder

import android.app.Activity
import android.net.Uri
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.json.JsonProxy
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.common.utils.SpanTextHelper
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageItemChatBinding
import com.jz.scaffold.keel.service.ServiceHelper
import com.torlanex.messageimpl.bean.ExChaneWechatDataInfo
import com.torlanex.messageimpl.bean.FileDataInfo
import com.torlanex.messageimpl.bean.GuideDataInfo
import com.torlanex.messageimpl.bean.ImageDataInfo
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

    /**
     * A notice's words; one that can be tapped (a guide's `can_click` 1) ends with its link's words, whose tap opens
     * its `link_url` as the app opens such links.
     */
    fun bindNotice(view: TextView, message: MessageInfoBean) {
        val guide = try {
            JsonProxy.instance().fromJson(message.dataJson, GuideDataInfo::class.java)
        } catch (e: Exception) {
            null
        }
        val link = guide?.takeIf { it.canClick == 1 && !it.linkText.isNullOrEmpty() && !it.linkUrl.isNullOrEmpty() }
        view.movementMethod = if (link != null) LinkMovementMethod.getInstance() else null
        view.text = if (link == null) contentText(message) else SpanTextHelper().appendText(contentText(message) + " ")
            .append(link.linkText, whichColor = ContextCompat.getColor(view.context, R.color.message_color_0093ff), onSpanClickedListener = object : SpanTextHelper.SimpleClickableSpan() {
                override fun onClick(widget: View) {
                    ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)
                        ?.handleSchemeByApp(widget.context as? Activity, Uri.parse(link.linkUrl))
                }
            }).build()
    }

    fun bind(binding: MessageItemChatBinding, message: MessageInfoBean) {
        UserInfoRenderer.renderingBasicView(message, binding.flLeft, binding.flRight, binding.tvTime)
        UserInfoRenderer.renderingUserInfo(message, UserInfoViewClip(UserInfoViewClip.Avatar(binding.viewHeadLeft, binding.viewHeadRight)))
        val text = contentText(message)
        val self = MessageShowViewUtils.isUserSelfSend(message.msgSender)
        binding.clCallNow.visibility = View.GONE
        if (self) {
            binding.tvRightText.text = text
            showMedia(message, binding.tvRightText, binding.ivImageRight, binding.llRightVoice, binding.tvRightVoice, binding.cvDetailMapRight, binding.tvRightMap)
            UserInfoRenderer.setMessageState(message, binding.sendState)
            UserInfoRenderer.setItemLongClickListener(message, binding.clContentRight)
            UserInfoRenderer.setOnFailedStateItemClick(message, binding.sendState, binding.clContentRight)
        } else {
            binding.tvLeftText.text = text
            showMedia(message, binding.tvLeftText, binding.ivImageLeft, binding.llLeftVoice, binding.tvLeftVoice, binding.cvDetailMapLeft, binding.tvLeftMap)
            UserInfoRenderer.setItemLongClickListener(message, binding.clContentLeft)
            val answer = if (message.msgType in ASK_TYPES) try {
                JsonProxy.instance().fromJson(message.dataJson, ExChaneWechatDataInfo::class.java)?.isAgree ?: 0
            } catch (e: Exception) {
                null
            } else null
            binding.llLeftActions.visibility = if (answer == 0) View.VISIBLE else View.GONE
            // a phone exchange the other side agreed to offers the call at once (立即拨打)
            binding.clCallNow.visibility = if (message.msgType == "exchangePhone" && answer == 1) View.VISIBLE else View.GONE
        }
    }

    /** A picture, voice or place message shows its own view (tapped to view, play or open the map) in the text's stead. */
    private fun showMedia(message: MessageInfoBean, textView: View, image: ImageView, voice: View, voiceText: TextView, map: View, mapText: TextView) {
        val kind = message.msgType.takeIf { it == "pic" || it == "voice" || it == "locationMsg" }
        textView.visibility = if (kind == null) View.VISIBLE else View.GONE
        image.visibility = if (kind == "pic") View.VISIBLE else View.GONE
        voice.visibility = if (kind == "voice") View.VISIBLE else View.GONE
        map.visibility = if (kind == "locationMsg") View.VISIBLE else View.GONE
        when (kind) {
            "pic" -> imageSource(message)?.let { ImageLoaderProxy.instance().loadInto(it, image, ImageLoaderOption()) }
            "voice", "locationMsg" -> (if (kind == "voice") voiceText else mapText).text = contentText(message)
        }
    }

    /** Where a message's file (picture or voice) is: its address once uploaded, else the local file. */
    fun fileSource(message: MessageInfoBean, type: Class<out Any>): String? = try {
        when (val data = JsonProxy.instance().fromJson(message.dataJson, type)) {
            is ImageDataInfo -> data.msgSrc
            is VoiceDataInfo -> data.msgSrc
            else -> null
        }
    } catch (e: Exception) {
        null
    }

    fun imageSource(message: MessageInfoBean): String? = fileSource(message, ImageDataInfo::class.java)
}
