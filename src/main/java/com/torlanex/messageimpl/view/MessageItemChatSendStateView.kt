package com.torlanex.messageimpl.view

import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import com.torlanex.messageimpl.bean.MessageInfoBean

/** A sent message's state beside it: 1 sending, 2 failed (tap to resend), 5 held for a blocked word; nothing once sent. */
class MessageItemChatSendStateView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setMessageState(message: MessageInfoBean) {
        val state = if (message.isActivte == 5) 5 else message.msgState
        text = when (state) {
            1 -> "…"
            2, 5 -> "!"
            else -> ""
        }
        setTextColor(if (state == 1) 0xFF999999.toInt() else 0xFFFF3B30.toInt())
        visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
