package com.jz.common.meerkat

import com.jz.common.ActivityStackManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.meerkat.Meerkat
import com.jz.meerkat.model.bean.MeerkatMap

/**
 * Reports an event of the current page: the user id and page name are filled in first, then the
 * caller's block adds or overrides parameters.
 */
object MeerkatElder {

    /** The current page's path. */
    @JvmStatic
    val pageId: String
        get() = MarkCompatUtil.getMarKatPage()

    /** The current page's title (the activity's title), or its path when it has none. */
    @JvmStatic
    val pageTitle: String
        get() = ActivityStackManager.getTopActivity()?.title?.toString()?.takeIf { it.isNotEmpty() } ?: pageId

    /** The current page's name; throws when no page is alive. */
    @JvmStatic
    fun requirePageName(): String = pageId.takeIf { it.isNotEmpty() }
        ?: throw IllegalStateException("no page is alive")

    @JvmStatic
    fun onEvent(name: String, block: MeerkatMap.(MeerkatMap) -> Unit) {
        val map = MeerkatMap()
            .append("user_id", AppMarKEventUtil.stringToInteger(Meerkat.getAppInfo().userId))
            .append("page", pageId)
        map.block(map)
        Meerkat.onEvent(name, map)
    }
}
