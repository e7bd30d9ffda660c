package com.jz.common.meerkat.event

import android.app.Activity
import com.alibaba.android.arouter.facade.annotation.Route
import com.jz.common.ActivityStackManager

/**
 * The page names events are reported under. A page is named by its route path (the @Route of the
 * activity on top), or by its class name when it has no route.
 */
object MarkCompatUtil {

    /** The page now on top, or "" when no activity is alive. */
    @JvmStatic
    fun getMarKatPage(): String = pageNameOf(ActivityStackManager.getTopActivity())

    /** The page the user came from: the one below the top. */
    @JvmStatic
    fun getForwardPage(): String {
        val list = ActivityStackManager.getActivityList()
        return if (list.size >= 2) pageNameOf(list[list.size - 2]) else ""
    }

    @JvmStatic
    fun pageNameOf(activity: Activity?): String {
        activity ?: return ""
        return activity.javaClass.getAnnotation(Route::class.java)?.path ?: activity.javaClass.name
    }
}
