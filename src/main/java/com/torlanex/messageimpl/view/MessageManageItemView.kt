package com.torlanex.messageimpl.view

import android.content.Context
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat

/** A row of the chat management page that opens something (block, report, clear, safety). */
class MessageManageItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    AppCompatTextView(context, attrs) {

    fun setItemColor(@ColorRes color: Int) {
        setTextColor(ContextCompat.getColor(context, color))
    }
}
