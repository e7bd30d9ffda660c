package com.torlanex.workimpl.widget.topmenu

import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.meerkat.event.markEventClickButton

/** The top-menu entries' clicks: [way] 0 customer service, 1 a new user's WeChat account, 2 the group info. */
object TopMenuMarkEventHelper {
    fun markEvent(way: Int, buttonName: String, seat: Int) {
        markEventClickButton(
            MarkCompatUtil.getMarKatPage(), 0, buttonName, "top_menu", seat,
            extra = mapOf("menu_way" to way)
        )
    }
}
