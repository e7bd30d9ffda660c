package com.jz.common

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * The process's Application and the activity now on top, for code that has no screen at hand.
 * BaseCommonApplication installs it first thing in onCreate.
 */
class AppGlobal private constructor(val application: Application) {

    private var topActivity: WeakReference<Activity>? = null

    /** The last activity that was resumed (or created, before any resume) and is still alive. */
    val topActivityOfStack: Activity?
        get() = topActivity?.get()?.takeIf { !it.isFinishing && !it.isDestroyed }
            ?: ActivityStackManager.getTopActivity()

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            topActivity = WeakReference(activity)
        }

        override fun onActivityResumed(activity: Activity) {
            topActivity = WeakReference(activity)
        }

        override fun onActivityDestroyed(activity: Activity) {
            if (topActivity?.get() === activity) topActivity = null
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    companion object {
        private var global: AppGlobal? = null

        @JvmStatic
        val instance: AppGlobal
            get() = global ?: throw IllegalStateException("AppGlobal.install was not called")

        /** Installs the global for [application] and starts following its activities. */
        @JvmStatic
        fun install(application: Application): AppGlobal {
            global?.let { if (it.application === application) return it }
            return AppGlobal(application).also {
                global = it
                application.registerActivityLifecycleCallbacks(it.callbacks)
                ActivityStackManager.install(application)
            }
        }
    }
}
