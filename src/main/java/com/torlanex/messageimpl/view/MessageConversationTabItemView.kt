package com.torlanex.messageimpl.view

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.jz.messageimpl.R

/**
 * A tab of the message page: its name (bold and coloured while selected) and, after it, the unread
 * messages' count, or a dot when only muted conversations have unread messages.
 */
class MessageConversationTabItemView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    private val name = TextView(context).apply { textSize = 15f }
    private val badge = TextView(context).apply {
        textSize = 10f
        gravity = Gravity.CENTER
        setTextColor(0xFFFFFFFF.toInt())
        setBackgroundResource(R.drawable.appmain_unread_badge)
        setPadding(8, 0, 8, 0)
        visibility = GONE
    }

    init {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
        addView(name)
        addView(badge, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT).apply { leftMargin = 6 })
        updateSelectStatus(false)
    }

    fun setTabName(tabName: String) {
        name.text = tabName
    }

    fun updateSelectStatus(selected: Boolean) {
        name.typeface = if (selected) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        name.setTextColor(ContextCompat.getColor(context, if (selected) R.color.main_tab_selected else R.color.main_tab_normal))
    }

    /** Shows [unReadMessageCount] (99+ above 99); with none, a dot when [unReadMarkDotCount] > 0; else nothing. */
    fun setUnreadNumOrDot(unReadMarkDotCount: Int, unReadMessageCount: Int) {
        when {
            unReadMessageCount > 0 -> {
                badge.text = if (unReadMessageCount > 99) "99+" else unReadMessageCount.toString()
                badge.visibility = VISIBLE
            }
            unReadMarkDotCount > 0 -> {
                badge.text = ""
                badge.visibility = VISIBLE
            }
            else -> badge.visibility = GONE
        }
    }
}
