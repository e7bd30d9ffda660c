package com.torlanex.messageimpl.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.jz.basic.tools.view.KeyboardUtils
import com.jz.common.contact.bean.ContactTypeEnum
import com.jz.messageimpl.databinding.MessageViewChatInputBinding
import com.torlanex.messagei.i.ISendMessage
import com.torlanex.messageimpl.bean.MessageEmojiBean
import com.torlanex.messageimpl.bean.MessageShortcutBean
import com.torlanex.messageimpl.uitls.MessageShortcutUtils

/**
 * The chat page's input bar: the text box and its send button, the shortcut row over it (a
 * phrase is sent as it is; the common-phrase segment opens the user's phrases; the local entries
 * ask for an exchange) and the common phrases' panel. What is sent goes to the page's [ISendMessage].
 */
class CustomInputMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = MessageViewChatInputBinding.inflate(LayoutInflater.from(context), this, true)
    private var sendMessageListener: ISendMessage? = null
    private var bottomPanelVisibilityListener: ((Boolean) -> Unit)? = null
    private var shortcuts: List<MessageShortcutBean> = emptyList()
    private var emojis: List<MessageEmojiBean> = emptyList()

    init {
        binding.tvSend.setOnClickListener {
            val text = binding.etMessage.text?.toString().orEmpty()
            if (text.isBlank()) return@setOnClickListener
            binding.etMessage.setText("")
            sendMessageListener?.onSendTextMessage(text)
        }
    }

    fun setSendMessageListener(listener: ISendMessage?) {
        sendMessageListener = listener
    }

    fun setOnBottomPanelVisibilityListener(listener: (Boolean) -> Unit) {
        bottomPanelVisibilityListener = listener
    }

    /** A touch on the list closes the phrases' panel and the keyboard. */
    fun onDispatchEvent(event: MotionEvent?) {
        if (event?.action != MotionEvent.ACTION_DOWN) return
        if (binding.llCommonPhrases.visibility == View.VISIBLE) showCommonPhrases(false)
        KeyboardUtils.hideKeyboard(binding.etMessage)
    }

    fun getText(): String = binding.etMessage.text?.toString().orEmpty()

    /** A draft put back into the box. */
    fun insertMsgInputChar(text: String?) {
        if (text.isNullOrEmpty()) return
        binding.etMessage.setText(text)
        binding.etMessage.setSelection(text.length)
    }

    /** The shortcut row shows once the conversation is paid (or in a scene that talks before paying). */
    fun setCustomShortcutViewVisibility(isPay: Boolean, scene: String, roleType: Int?) {
        binding.hsvShortcut.visibility = if (isPay || scene == "autoApply" || scene == "autoInvite") View.VISIBLE else View.GONE
    }

    /** At the AI replies' limit the box no longer takes text. */
    fun setNoDeductionInputViewState(limited: Boolean, scene: String, roleType: Int?) {
        binding.etMessage.isEnabled = !limited
        binding.tvSend.isEnabled = !limited
    }

    fun setShortcutData(list: List<MessageShortcutBean>?) {
        shortcuts = list.orEmpty()
        renderShortcuts()
    }

    /** The shortcuts whose tags were closed for [roleType] leave the row. */
    fun removeClosedShortcuts(roleType: Int?) {
        val closed = MessageShortcutUtils.getClosedShortcuts(roleType ?: return)
        shortcuts = shortcuts.filterNot { !it.isSetFilterTag && it.tagText in closed }
        renderShortcuts()
    }

    fun updateCommonPhrasesData(list: List<MessageShortcutBean>?) {
        binding.llCommonPhrases.removeAllViews()
        list.orEmpty().forEach { phrase ->
            binding.llCommonPhrases.addView(textItem(phrase.word ?: "") { send(phrase.word) })
        }
    }

    fun setEmojiData(list: List<MessageEmojiBean>?) {
        emojis = list.orEmpty()
    }

    private fun renderShortcuts() {
        binding.llShortcut.removeAllViews()
        shortcuts.forEach { shortcut ->
            val label = if (shortcut.isSetFilterTag) shortcut.tagText else shortcut.word ?: shortcut.tagText
            binding.llShortcut.addView(textItem(label ?: "") { onShortcutClick(shortcut) })
        }
    }

    private fun onShortcutClick(shortcut: MessageShortcutBean) {
        when {
            shortcut.isSetFilterTag -> showCommonPhrases(binding.llCommonPhrases.visibility != View.VISIBLE)
            shortcut.id == MessageShortcutUtils.ID_EXCHANGE_PHONE -> sendMessageListener?.onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.EXCHANGE_PHONE)
            shortcut.id == MessageShortcutUtils.ID_ASK_RESUME -> sendMessageListener?.onSendResumeMessage(2)
            shortcut.id == MessageShortcutUtils.ID_EXCHANGE_WECHAT -> sendMessageListener?.onSendExChangeWechatOrPhoneMessage(ContactTypeEnum.EXCHANGE_WECHAT)
            else -> send(shortcut.word)
        }
    }

    private fun send(text: String?) {
        if (text.isNullOrBlank()) return
        sendMessageListener?.onSendTextMessage(text)
    }

    private fun showCommonPhrases(show: Boolean) {
        binding.llCommonPhrases.visibility = if (show) View.VISIBLE else View.GONE
        bottomPanelVisibilityListener?.invoke(show)
    }

    private fun textItem(text: String, onClick: () -> Unit) = TextView(context).apply {
        this.text = text
        val padding = (8 * resources.displayMetrics.density).toInt()
        setPadding(padding, padding / 2, padding, padding / 2)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        setTextColor(0xFF333333.toInt())
        setOnClickListener { onClick() }
    }
}
