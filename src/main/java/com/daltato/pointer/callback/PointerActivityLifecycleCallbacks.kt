/*
 * Fans each activity lifecycle call out to the callbacks added through
 * addActivityLifecycleCallbacks, in the order they were added. A callback added later sees only
 * the calls that arrive after it was added; nothing earlier is replayed to it.
 */
package com.daltato.pointer.callback

import android.app.Activity
import android.app.Application
import android.os.Bundle

/** The one lifecycle callback registered with the Application; it hands each call to the added ones. */
class PointerActivityLifecycleCallbacks : Application.ActivityLifecycleCallbacks {
    /**
     * Kept in insertion order, which is the order every forwarded lifecycle call reaches them.
     */
    private val callbacks = mutableListOf<Application.ActivityLifecycleCallbacks>()

    fun addActivityLifecycleCallbacks(callback: Application.ActivityLifecycleCallbacks) {
        // contains compares with equals, so adding the same instance twice keeps one entry, and
        // that callback is called once per event.
        if (!callbacks.contains(callback)) callbacks.add(callback)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onActivityStopped(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }
}
