/*
 * Measures how long each fragment stays visible. A resume call stores the elapsed-realtime start
 * in a per-fragment JSONObject, a pause call turns that start into a duration through TimeUtils,
 * and a destroy call drops both entries. Both maps are keyed by the fragment's hashCode, so for
 * one instance the calls must come in resume, pause, destroy order. getPageViewTime returns null
 * until a pause has followed a resume.
 */
package com.daltato.pointer.utils

import android.os.SystemClock
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.json.JSONObject

class FragmentPointerUtils : LifecycleObserver {
    var currentFragment: Fragment? = null
        private set
    private val startTime = "yp_start_time"
    /**
     * Keyed by fragment hashCode, so a later resume of the same fragment replaces its start time.
     */
    private val mPageProperties: MutableMap<Int, JSONObject> = LinkedHashMap()
    private val mPageTime: MutableMap<Int, Double> = LinkedHashMap()


    fun register() {
    }

    /**
     * 记录当前的fragment
     *
     * @param fragment fragment
     */
    fun fragmentSwitchActivityInner(fragment: Fragment) {
        currentFragment = fragment
    }

    /**
     * 手动观察Fragment的生命周期
     *
     * @param fragment Fragment
     */
    fun onFragmentResume(fragment: Fragment) {
        currentFragment = fragment

        val properties = JSONObject()
        try {
            properties.put(startTime, SystemClock.elapsedRealtime())
        } catch (e: Exception) {
            e.printStackTrace()
        }
        mPageProperties[fragment.hashCode()] = properties
    }

    fun onFragmentPause(fragment: Fragment) {
        // Cleared on every pause, even when no start time was recorded for this fragment.
        currentFragment = null
        val fragmentIndex = fragment.hashCode()
        // Without an earlier resume there is no start time, so no duration is recorded.
        val properties = mPageProperties[fragmentIndex] ?: return

        val pageStartTime = properties.optLong(startTime)
        val viewTime = TimeUtils.duration(pageStartTime, SystemClock.elapsedRealtime())
        mPageTime[fragmentIndex] = viewTime
    }

    fun onFragmentDestroy(fragment: Fragment) {
        val fragmentIndex = fragment.hashCode()
        mPageProperties.remove(fragmentIndex)
        mPageTime.remove(fragmentIndex)
    }

    fun getPageViewTime(fragment: Fragment): Double? {
        return mPageTime[fragment.hashCode()]
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onPageResume() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPagePause() {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    fun onPageDestroy() {
    }
}
