package com.torlanex.workimpl.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.jz.scaffold.dp

/**
 * The mass message (群发) card on one's own recruitment's detail: [Status.MASS] offers to send one,
 * [Status.SHOW_MASS] shows the one sent; wide (alone in the row) it also says why.
 */
class RecruitmentDetailMassView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    LinearLayout(context, attrs) {

    enum class Status(val title: String, val note: String) {
        MASS("群发招工", "一键通知附近的牛人"),
        SHOW_MASS("查看群发", "查看群发的招工消息"),
    }

    private val titleView = TextView(context).apply { textSize = 15f }
    private val noteView = TextView(context).apply { textSize = 12f }
    var status: Status? = null
        private set

    init {
        orientation = VERTICAL
        setPadding(12.dp, 10.dp, 12.dp, 10.dp)
        addView(titleView)
        addView(noteView)
    }

    fun setStatus(status: Status) {
        this.status = status
        titleView.text = status.title
        noteView.text = status.note
    }

    /** Alone in its row the card shows its note too. */
    fun setWide(wide: Boolean) {
        noteView.visibility = if (wide) View.VISIBLE else View.GONE
    }
}
