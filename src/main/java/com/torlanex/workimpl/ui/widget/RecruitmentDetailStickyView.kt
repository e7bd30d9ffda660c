package com.torlanex.workimpl.ui.widget

import android.content.Context
import android.util.AttributeSet

/**
 * The sticky (置顶) card on one's own recruitment's detail: what a tap does in the recruitment's
 * sticky state ([Status]); wide (alone in the row) it also says why.
 */
class RecruitmentDetailStickyView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    RecruitmentDetailCardView(context, attrs) {

    enum class Status(val title: String, val note: String) {
        STICKY("招工置顶", "置顶后最快1分钟招到工人"),
        RESERVATION_STICKY("预约置顶", "审核通过后自动置顶"),
        CANCEL_RESERVATION_STICKY("取消预约置顶", "已预约，审核通过后自动置顶"),
        EXTEND_STICKY("延长置顶", "置顶中，延长置顶招人更快"),
        CANCEL_STICKY("取消置顶", "置顶中"),
        RESUME_STICKY("恢复置顶", "置顶已暂停"),
    }

    fun setStatus(status: Status) = show(status.title, status.note)
}
