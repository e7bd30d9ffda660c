/*
 * Exposes one lazily created singleton that delegates activity tracking to an ActivityPointerUtils
 * and fragment tracking to a FragmentPointerUtils, both made once in init. register hands the
 * page-leave callback to the activity helper. Fragment timing depends on callers invoking
 * onFragmentResume, onFragmentPause and onFragmentDestroy themselves in that order, since a
 * duration is recorded only on a pause that follows a resume.
 */
package com.daltato.pointer.utils

import android.app.Activity
import androidx.fragment.app.Fragment
import com.daltato.pointer.callback.ActivityPageLeaveCallbacks

class PointerUtils private constructor() {
    private val activityUtils: ActivityPointerUtils
    private val fragmentUtils: FragmentPointerUtils

    fun register(activityPageLeaveCallbacks: ActivityPageLeaveCallbacks) {
        activityUtils.registerActivityCallback(activityPageLeaveCallbacks)
    }

    fun getActivityViewTime(activity: Activity): Double {
        return activityUtils.getPageViewTime(activity)
    }

    /**
     * Null until the fragment has been resumed and then paused through this object.
     */
    fun getFragmentViewTime(fragment: Fragment): Double? {
        return fragmentUtils.getPageViewTime(fragment)
    }

    val currentActivity: Activity?
        get() = activityUtils.currentActivity
    val lastActivity: Activity?
        get() = activityUtils.lastActivity

    fun getCurrentFragment(): Fragment? {
        return fragmentUtils.currentFragment
    }

    /**
     * 手动观察Fragment的生命周期
     *
     * @param fragment Fragment
     */
    fun onFragmentResume(fragment: Fragment) {
        fragmentUtils.onFragmentResume(fragment)
    }

    fun onFragmentPause(fragment: Fragment) {
        fragmentUtils.onFragmentPause(fragment)
    }

    fun onFragmentDestroy(fragment: Fragment) {
        fragmentUtils.onFragmentDestroy(fragment)
    }

    /**
     * 记录当前的fragment
     *
     * @param frag fragment
     */
    fun fragmentSwitchActivityInner(frag: Fragment) {
        fragmentUtils.fragmentSwitchActivityInner(frag)
    }

    fun formatDouble2(value: Double): Double {
        return TimeUtils.formatDouble2(value)
    }

    companion object {
        /**
         * SYNCHRONIZED lazy initialization makes concurrent first accesses share one instance.
         */
        val instance: PointerUtils by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerUtils()
        }
    }

    init {
        activityUtils = ActivityPointerUtils()

        fragmentUtils = FragmentPointerUtils()
    }
}
