package com.torlanex.workimpl.ui.sticky.dialog

import com.torlanex.workimpl.ui.sticky.adapter.UrgentSelectDayBean

/** The longer urgent durations the "更长时间" sheet offers; a new list for each sheet, none checked. */
object StickyWorkerDayMoreData {
    val stickyWorkerDayMore: MutableList<UrgentSelectDayBean>
        get() = mutableListOf(7, 10, 15, 20, 30).mapTo(mutableListOf()) { UrgentSelectDayBean("${it}天", it) }
}
