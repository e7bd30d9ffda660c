package com.torlanex.workimpl.ui.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The mass message (群发) card on one's own recruitment's detail: [Status.MASS] offers to send one,
 * [Status.SHOW_MASS] shows the one sent; wide (alone in the row) it also says why.
 */
class RecruitmentDetailMassView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecruitmentDetailCardView(context, attrs) {

    enum class Status(val title: String, val note: String) {
        MASS("群发招工", "一键通知附近的牛人"),
        SHOW_MASS("查看群发", "查看群发的招工消息"),
    }

    fun setStatus(status: Status) = show(status.title, status.note)
}
