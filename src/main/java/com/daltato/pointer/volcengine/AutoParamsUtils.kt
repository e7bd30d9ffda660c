package com.daltato.pointer.volcengine

import com.bytedance.applog.AppLog

/** Pages (activities or fragments) left out of the tracker's automatic page and click events. */
object AutoParamsUtils {
    fun ignoreAutoTrackPage(vararg pages: Class<*>?) {
        AppLog.ignoreAutoTrackPage(*pages)
    }
}
