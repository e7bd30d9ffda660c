package com.torlanex.workimpl.ui.sticky

import com.alibaba.android.arouter.launcher.ARouter

/** Route of the sticky page (`StickyWorkActivity`). */
const val ROUTE_STICKY_WORK = "/work/sticky_work"

/**
 * Opens the sticky page for the recruitment [pid]: [from] the page's source code, [resetApply] /
 * [isSubscribe] the booking (status 5) being applied again.
 */
fun navigationStickPage(pid: Long, from: Int = 0, resetApply: Boolean = false, isSubscribe: Boolean = false) {
    ARouter.getInstance().build(ROUTE_STICKY_WORK)
        .withLong("pid", pid)
        .withInt("from", from)
        .withBoolean("resetApply", resetApply || isSubscribe)
        .navigation()
}
