/*
 * Process-wide holder for a debug flag, the current build kind (default 2, TEST) and a launch
 * timestamp whose elapsed seconds are read back later.
 */
package com.daltato.utils.system

/**
 * @Describe: 方便在java中调用的工具类
 */

object AppRuntimeUtils {

    private var isDebug = false

    fun openDebug(isDebug: Boolean) {
        this.isDebug = isDebug
    }

    fun isDebug(): Boolean = isDebug

    @get:AppBuildType
    @setparam:AppBuildType
    var appBuildType = 2

    /**
     * 应用启动时间
     */
    private var launchTime: Long = 0

    fun setLaunchTimeNow() {
        launchTime = System.currentTimeMillis()
    }

    /**
     * 启动时间
     */
    fun getLaunchTimeDiff(): Int {
        val currentTime = System.currentTimeMillis()
        // Whole seconds, truncated; before setLaunchTimeNow runs, launchTime is 0, so the result
        // counts from the epoch.
        return ((currentTime - launchTime) / 1000).toInt()
    }

}
