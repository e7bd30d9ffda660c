package com.torlanex.workimpl.manager

import android.content.Context
import com.jz.basic.keel.bean.DisplayableWithId
import com.jz.basic.popup.OnSelectListenerForPopup
import com.torlanex.workimpl.ui.popup.RangeSelectorDialog

/** The work pages' shared popups. */
object PopupManager {

    /**
     * The subscription's push periods (ids as the subscribe page names them: 1 all day, 2 to 5 the
     * parts of the day): all day on its own at the top, at most two periods, a third refused.
     */
    @JvmStatic
    fun createPushWorkSubscribePeriodPopup(
        context: Context,
        listener: OnSelectListenerForPopup<DisplayableWithId>?,
    ): RangeSelectorDialog<DisplayableWithId> =
        RangeSelectorDialog.Builder<DisplayableWithId>(context)
            .setTitle("推送时段")
            .setSubtitle("最多可选两个时段")
            .setData(listOf(
                DisplayableWithId(1, "全天"), DisplayableWithId(2, "06:00 - 12:00"), DisplayableWithId(3, "12:00 - 14:00"),
                DisplayableWithId(4, "14:00 - 18:00"), DisplayableWithId(5, "18:00 - 22:00"),
            ))
            .setMinSelected(0)
            .setMaxSelected(2)
            .setLimitMode(2)
            .setBottomStartBtText("取消")
            .setBottomEndBtText("确定")
            .setOnSelectListener(listener)
            .build()
}
