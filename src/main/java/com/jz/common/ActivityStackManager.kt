package com.jz.common

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * The app's live activities in the order they were created. The main page is the launcher
 * activity (AppMainActivity), known here by its class name so that this layer does not depend on
 * the app module.
 */
object ActivityStackManager {
    private const val MAIN_ACTIVITY = "com.torlanex.jlongg.main.AppMainActivity"

    private val stack = ArrayList<Activity>()
    private var installedOn: Application? = null

    private val callbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            synchronized(stack) { stack.remove(activity); stack.add(activity) }
        }

        override fun onActivityDestroyed(activity: Activity) {
            synchronized(stack) { stack.remove(activity) }
        }

        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    @JvmStatic
    fun install(application: Application) {
        if (installedOn === application) return
        installedOn = application
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    /** The live activities, oldest first. */
    @JvmStatic
    fun getActivityList(): List<Activity> = synchronized(stack) { stack.filter { !it.isFinishing }.toList() }

    @JvmStatic
    fun getTopActivity(): Activity? = getActivityList().lastOrNull()

    /** The main page if it is alive, else null. */
    @JvmStatic
    fun getMainActivity(): Activity? = getActivityList().lastOrNull { it.javaClass.name == MAIN_ACTIVITY }

    /** Finishes every live activity except those of the given classes. */
    @JvmStatic
    fun finishAllExcept(vararg keep: Class<out Activity>) {
        getActivityList().filter { a -> keep.none { it.isInstance(a) } }.forEach { it.finish() }
    }
}
