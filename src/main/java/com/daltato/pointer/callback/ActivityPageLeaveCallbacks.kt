package com.daltato.pointer.callback

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.daltato.pointer.error.PointerExceptionHandler
import com.daltato.pointer.function.PointerCommit
import com.daltato.pointer.master.config.IPointPageConfig
import com.daltato.pointer.point.impl.IPointerImpl
import com.daltato.pointer.utils.PointerUtils

/**
 * Reports a page-leave event when an activity pauses, and for the activity on screen when the app
 * crashes, with the time the page was shown. Observers (the page timer of PointerUtils) see each
 * lifecycle call first, so the time is known when the event is built.
 */
class ActivityPageLeaveCallbacks : Application.ActivityLifecycleCallbacks, PointerExceptionHandler.ExceptionListener {
    private val observers = mutableListOf<Application.ActivityLifecycleCallbacks>()

    fun addObserver(observer: Application.ActivityLifecycleCallbacks) {
        if (!observers.contains(observer)) observers.add(observer)
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        observers.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {
        observers.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        observers.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        observers.forEach { it.onActivityPaused(activity) }
        trackPageLeave(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        observers.forEach { it.onActivityStopped(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        observers.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        observers.forEach { it.onActivityDestroyed(activity) }
    }

    override fun onAppCrash(thread: Thread, throwable: Throwable) {
        val activity = PointerUtils.instance.currentActivity ?: return
        observers.forEach { it.onActivityPaused(activity) }
        trackPageLeave(activity)
    }

    private fun trackPageLeave(activity: Activity) {
        val pageCode = (activity as? IPointPageConfig)?.getPageCode()
        PointerCommit.instance.emitter(
            IPointerImpl(PAGE_LEAVE)
                .addStringParam("page_name", activity.javaClass.name)
                .addStringParam("page_code", pageCode)
                .addProperties("event_duration", PointerUtils.instance.getActivityViewTime(activity))
        )
    }

    companion object {
        const val PAGE_LEAVE = "page_leave"
    }
}
