package com.torlanex.messageimpl.ui.customview

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.jz.scaffold.setOnItemClickListener
import com.torlanex.messageimpl.view.MessageRecordButton
import com.torlanex.messageimpl.view.emoji.MessageEmojiAdapter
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
 * ask for an exchange) and the common phrases' panel; beside the box the voice switch (hold the
 * button to talk), the emoji board (an emoji goes into the box) and the "+" panel (pictures, camera,
 * location, WeChat). What is sent goes to the page's [ISendMessage].
 */
class CustomInputMessageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {

    private val binding = MessageViewChatInputBinding.inflate(LayoutInflater.from(context), this, true)
    private var sendMessageListener: ISendMessage? = null
    private var bottomPanelVisibilityListener: ((Boolean) -> Unit)? = null
    private var shortcuts: List<MessageShortcutBean> = emptyList()
    private var emojis: List<MessageEmojiBean> = emptyList()
    private val emojiAdapter = MessageEmojiAdapter()

    /** Hold to talk, in the text box's place while voice is on. */
    val recordButton = MessageRecordButton(context).apply {
        text = "按住 说话"
        visibility = View.GONE
        setOnFinishedListener { seconds, path -> if (path.isNotEmpty()) sendMessageListener?.onSendVoiceMessage(seconds, path) }
    }
    val emojiBoard = RecyclerView(context).apply {
        layoutManager = GridLayoutManager(context, 8)
        adapter = emojiAdapter
        visibility = View.GONE
        setOnItemClickListener { position -> onEmojiClick(emojiAdapter.getItem(position)) }
    }
    val bottomBtnView = CustomInputMessageBottomBtnView(context).apply { visibility = View.GONE }
    val voiceSwitch = textItem("语音") { showVoice(recordButton.visibility != View.VISIBLE) }
    val emojiSwitch = textItem("表情") { showPanel(emojiBoard) }
    val moreSwitch = textItem("+") { showPanel(bottomBtnView) }

    init {
        val inputRow = binding.etMessage.parent as LinearLayout
        inputRow.addView(voiceSwitch, 0)
        inputRow.addView(recordButton, 2, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        inputRow.addView(emojiSwitch, inputRow.indexOfChild(binding.tvSend))
        inputRow.addView(moreSwitch, inputRow.indexOfChild(binding.tvSend))
        // the board keeps the chat in sight: a fixed height, its rows scroll
        binding.root.addView(emojiBoard, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (EMOJI_BOARD_DP * resources.displayMetrics.density).toInt()))
        binding.root.addView(bottomBtnView)
        binding.tvSend.setOnClickListener {
            val text = binding.etMessage.text?.toString().orEmpty()
            if (text.isBlank()) return@setOnClickListener
            binding.etMessage.setText("")
            sendMessageListener?.onSendTextMessage(text)
        }
    }

    fun setSendMessageListener(listener: ISendMessage?) {
        sendMessageListener = listener
        bottomBtnView.setSendMessageListener(listener)
    }

    fun setOnBottomPanelVisibilityListener(listener: (Boolean) -> Unit) {
        bottomPanelVisibilityListener = listener
    }

    /** A touch on the list closes the phrases' panel and the keyboard. */
    fun onDispatchEvent(event: MotionEvent?) {
        if (event?.action != MotionEvent.ACTION_DOWN) return
        if (binding.llCommonPhrases.visibility == View.VISIBLE) showCommonPhrases(false)
        if (emojiBoard.visibility == View.VISIBLE || bottomBtnView.visibility == View.VISIBLE) showPanel(null)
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

    /** The emoji board: the emojis, then the delete key (id -1). */
    fun setEmojiData(list: List<MessageEmojiBean>?) {
        emojis = list.orEmpty()
        emojiAdapter.setNewDataList(emojis + MessageEmojiBean(id = -1L))
    }

    /** An emoji goes into the box at the cursor; the delete key takes out the character (or emoji) before it. */
    private fun onEmojiClick(emoji: MessageEmojiBean) {
        val box = binding.etMessage
        val at = box.selectionStart.coerceAtLeast(0)
        if (emoji.id == -1L) {
            if (at == 0) return
            val before = Character.offsetByCodePoints(box.text, at, -1)
            box.text.delete(before, at)
        } else {
            box.text.insert(at, emoji.text ?: return)
        }
    }

    /** Voice on: the hold-to-talk button stands in the box's place and the panels close. */
    private fun showVoice(on: Boolean) {
        recordButton.visibility = if (on) View.VISIBLE else View.GONE
        binding.etMessage.visibility = if (on) View.GONE else View.VISIBLE
        voiceSwitch.text = if (on) "键盘" else "语音"
        if (on) {
            showPanel(null)
            KeyboardUtils.hideKeyboard(binding.etMessage)
        }
    }

    /** Opens [panel] (the emoji board or the "+" panel), or closes it when it is open; the other panels close. */
    private fun showPanel(panel: View?) {
        val open = panel != null && panel.visibility != View.VISIBLE
        listOf(emojiBoard, bottomBtnView).forEach { it.visibility = if (open && it === panel) View.VISIBLE else View.GONE }
        if (open) {
            binding.llCommonPhrases.visibility = View.GONE
            if (panel === emojiBoard) showVoice(false)
            KeyboardUtils.hideKeyboard(binding.etMessage)
        }
        bottomPanelVisibilityListener?.invoke(open)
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

    private companion object {
        const val EMOJI_BOARD_DP = 220
    }
}
