/*
 * Its observer, added to ActivityPageLeaveCallbacks by registerActivityCallback, follows the
 * activities. A resume shifts current into last and stamps a start time, a pause turns that stamp
 * into a view time, and a destroy drops the entries for that activity.
 */
package com.daltato.pointer.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.os.SystemClock
import com.daltato.pointer.callback.ActivityPageLeaveCallbacks
import java.lang.ref.WeakReference

/**
 * Knows the activity on screen and the one before it, and how long (in seconds) each activity was
 * shown from its last resume to its pause.
 */
class ActivityPointerUtils {
    /**
     * Weak references, so the activities they point to can still be garbage-collected.
     */
    private var current: WeakReference<Activity>? = null
    private var last: WeakReference<Activity>? = null
    /**
     * Both maps are keyed by activity.hashCode() and lose an activity's entries when it is
     * destroyed.
     */
    private val resumeTimes = HashMap<Int, Long>()
    private val viewTimes = HashMap<Int, Double>()

    val currentActivity: Activity?
        get() = current?.get()
    val lastActivity: Activity?
        get() = last?.get()

    private val observer = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {
            // Resuming the activity that is already current leaves last alone; only a different
            // activity shifts current into last.
            if (current?.get() !== activity) {
                last = current
                current = WeakReference(activity)
            }
            // This is overwritten at each resume, so the time measured at pause covers only the
            // latest stretch on screen.
            resumeTimes[activity.hashCode()] = SystemClock.elapsedRealtime()
        }

        override fun onActivityPaused(activity: Activity) {
            // A pause with no recorded resume keeps whatever view time was stored before.
            val start = resumeTimes[activity.hashCode()] ?: return
            viewTimes[activity.hashCode()] = TimeUtils.duration(start, SystemClock.elapsedRealtime())
        }

        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {
            resumeTimes.remove(activity.hashCode())
            viewTimes.remove(activity.hashCode())
            // last is not touched here; its weak reference empties once the activity is collected.
            if (current?.get() === activity) current = null
        }
    }

    fun registerActivityCallback(callbacks: ActivityPageLeaveCallbacks) {
        callbacks.addObserver(observer)
    }

    /** Seconds the activity was shown up to its last pause, 0.0 when unknown. */
    fun getPageViewTime(activity: Activity): Double {
        return viewTimes[activity.hashCode()] ?: 0.0
    }
}
