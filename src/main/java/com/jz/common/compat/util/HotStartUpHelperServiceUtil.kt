package com.jz.common.compat.util

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Whether the app has gone to the background: no activity of the app is started. AppGlobal installs
 * it at the start. (An activity's stop is counted before its fragments stop, so a fragment's onStop
 * already sees the app in the background when the user left it.)
 */
object HotStartUpHelperServiceUtil {
    @Volatile
    private var started = 0
    private var installedOn: Application? = null

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityStarted(activity: Activity) { started++ }
        override fun onActivityStopped(activity: Activity) { if (started > 0) started-- }
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    @JvmStatic
    fun install(application: Application) {
        if (installedOn === application) return
        installedOn?.unregisterActivityLifecycleCallbacks(callbacks)
        installedOn = application
        started = 0
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /** True once the app's last started page stopped; null when nothing follows the app's pages. */
    @JvmStatic
    fun appIsQuitBackground(): Boolean? = if (installedOn == null) null else started == 0
}
