/*
 * Thin wrappers over Umeng that read the OAID asynchronously and record a named event each time
 * buriedPoint is called.
 */
package com.daltato.statistics

import android.content.Context
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure

/**
 * 友盟工具类
 */
object UMengUtils {

    fun getOaid(context: Context, listener: (String) -> Unit) {
        UMConfigure.getOaid(context) { oalId ->
            listener(oalId)
        }
    }

    /**
     * 埋点
     */
    fun buriedPoint(context: Context, eventId: String) {
        MobclickAgent.onEvent(context, eventId)
    }
}
