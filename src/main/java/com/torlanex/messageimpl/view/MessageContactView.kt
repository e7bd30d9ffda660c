package com.torlanex.messageimpl.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageViewContactBinding
import com.torlanex.messagei.i.ISendMessage

/**
 * The chat page's contact bar: call, exchange WeChat, send (or, once paid, ask for) a resume, and
 * for recruiters the "unsuitable" button; each goes to the page's [ISendMessage].
 */
class MessageContactView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = MessageViewContactBinding.inflate(LayoutInflater.from(context), this, true)
    private var sendMessageListener: ISendMessage? = null
    /** The resume check type sent with the resume button: 1 send one's own, 2 ask for the other's. */
    private var resumeCheckType = 1

    init {
        binding.tvCallPhone.setOnClickListener { sendMessageListener?.onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.CALL) }
        binding.tvExchangeWechat.setOnClickListener { sendMessageListener?.onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.EXCHANGE_WECHAT) }
        binding.tvSendResume.setOnClickListener { sendMessageListener?.onSendResumeMessage(resumeCheckType) }
    }

    fun setSendMessageListener(listener: ISendMessage?) {
        sendMessageListener = listener
    }

    fun showInappropriateView(show: Boolean) {
        binding.tvInappropriate.visibility = if (show) View.VISIBLE else View.GONE
        // Recruiters ask for the worker's resume; workers send their own.
        resumeCheckType = if (show) 2 else 1
        binding.tvSendResume.setText(if (show) R.string.message_ask_resume else R.string.message_send_resume)
    }

    fun setOnInappropriateClickListener(listener: () -> Unit) {
        binding.tvInappropriate.setOnClickListener { listener() }
    }

    /** A worker's resume can be sent once the conversation is paid. */
    fun displaySendResumeState(isPay: Boolean) {
        binding.tvSendResume.isEnabled = isPay
        binding.tvSendResume.alpha = if (isPay) 1f else 0.4f
    }

    /** The call button as the backend words it (none: the default). */
    fun setChangeCallPhoneText(text: String?) {
        if (text.isNullOrEmpty()) binding.tvCallPhone.setText(R.string.message_call_phone) else binding.tvCallPhone.text = text
    }

    /** 2: the call-now right is held, so the button calls at once. */
    fun setChangeCallPhoneText(state: Int) {
        binding.tvCallPhone.setText(if (state == 2) R.string.message_call_now else R.string.message_call_phone)
    }
}
