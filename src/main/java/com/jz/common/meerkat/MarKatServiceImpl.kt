/*
 * Forwards each service query to the page tracker or activity stack, reading live state on every
 * call.
 */
package com.jz.common.meerkat

import android.app.Activity
import android.content.Context
import com.jz.common.ActivityStackManager
import com.jz.common.compat.service.IMarKatService
import com.jz.common.meerkat.event.MarkCompatUtil

/** IMarKatService from the common layer's own page tracking. */
class MarKatServiceImpl : IMarKatService {
    /**
     * Does nothing, since the other two calls need no prior setup.
     */
    override fun init(context: Context?) {}

    override fun getMarKatPage(): String = MarkCompatUtil.getMarKatPage()

    override fun getActivityList(): List<Activity> = ActivityStackManager.getActivityList()
}
