package com.jz.common.compat.util

import android.app.Activity
import com.jz.common.compat.service.IAppFuncCompatService
import com.jz.scaffold.keel.service.ServiceHelper

/** Pages of the app shell that other parts open. */
object CommonJumpServiceUtil {
    /** The real-name verification page ([source]: where it was asked from; 0 a list's banner or prompt). */
    @JvmStatic
    @JvmOverloads
    fun jumpToRealNameAuth(activity: Activity?, source: Int = 0) {
        if (activity == null || activity.isFinishing) return
        ServiceHelper.getServiceProvider(IAppFuncCompatService::class.java)?.startRealNameAuth(activity)
    }
}
