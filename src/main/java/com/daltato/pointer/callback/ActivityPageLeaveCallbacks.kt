package com.daltato.pointer.callback

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.daltato.pointer.error.PointerExceptionHandler
import com.daltato.pointer.function.PointerTimerTracker
import com.daltato.pointer.master.config.IPointPageConfig
import com.daltato.pointer.point.impl.IPointerImpl
import com.daltato.pointer.utils.PointerUtils
import com.daltato.pointer.volcengine.autotrack.ManualAutoTrack
import com.daltato.pointer.volcengine.autotrack.ManualAutoTrackEntity
import com.daltato.pointer.volcengine.autotrack.VolcanoLifecycleChanger

/**
 * Reports a page view (with the page before it as referrer, kept by VolcanoLifecycleChanger) when an
 * activity resumes, and a page-leave event with the time the page was shown (PointerTimerTracker,
 * started at the first resume) when it pauses, or for the activity on screen when the app crashes.
 * Observers (the current activity of PointerUtils) see each lifecycle call first.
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
        PointerTimerTracker.instance.trackTimerStart(timerName(activity))
        VolcanoLifecycleChanger.activityLifeChange(false, pageCode(activity))
        ManualAutoTrack.track(ManualAutoTrackEntity(activity.javaClass.name, pageCode(activity),
            referrer_page_path = VolcanoLifecycleChanger.pageTrackEntity.lastPageCode))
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
        VolcanoLifecycleChanger.activityLifeChange(true, pageCode(activity))
        PointerTimerTracker.instance.trackTimerEnd(timerName(activity),
            IPointerImpl(PAGE_LEAVE)
                .addStringParam("page_name", activity.javaClass.name)
                .addStringParam("page_code", pageCode(activity))
        )
    }

    /** The page's own code, else its class's simple name. */
    private fun pageCode(activity: Activity): String =
        (activity as? IPointPageConfig)?.getPageCode()?.takeIf { it.isNotEmpty() } ?: activity.javaClass.simpleName

    private fun timerName(activity: Activity) = PAGE_LEAVE + "@" + System.identityHashCode(activity)

    companion object {
        const val PAGE_LEAVE = "page_leave"
    }
}
