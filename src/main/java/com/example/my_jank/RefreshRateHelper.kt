package com.example.my_jank

import android.app.Activity
import android.os.Build

/**
 * 屏幕刷新率辅助工具类。
 * 用于获取当前设备的刷新率，并根据刷新率动态设置卡顿检测阈值。
 *
 * 作用：
 * - 手机屏幕有不同的刷新率（如 60Hz、90Hz、120Hz），真实卡顿是否存在要看当前刷新率。
 * - 例如：60Hz 屏幕认为卡顿阈值是超 33.3ms（2 帧时间）即可，而 120Hz 屏幕应该更严格。
 */
object RefreshRateHelper {

    /**
     * 获取设备当前刷新率（单位：Hz）。
     *
     * @param activity 当前的 Activity（API 30+ 才能直接取 display）
     * @return Float 当前刷新率，通常为 60、90、120 等
     */
    fun getRefreshRate(activity: Activity): Float {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // display is null when the activity has no window yet, so 60 Hz is assumed.
            activity.display?.refreshRate ?: 60f // API 30+ 精确获取
        } else {
            @Suppress("DEPRECATION")
            activity.windowManager.defaultDisplay.refreshRate // 兼容旧版 API
        }
    }

    /**
     * 根据刷新率推导卡顿阈值（单位：ms）。
     * 公式：卡顿阈值 = 容忍系数 x 帧耗时
     *
     * 帧耗时 = 1000ms / 刷新率（单位：ms）
     *
     * 例如：
     * - 60Hz 刷新率 => 帧耗时 = 16.67ms，容忍系数为 2.0，卡顿阈值 = 33.3ms
     * - 120Hz 刷新率 => 帧耗时 = 8.3ms，容忍系数为 2.0，卡顿阈值 = 16.6ms
     *
     * @param activity 当前的 Activity
     * @param multiplier 容忍系数（默认 2.0，表示超帧两倍才算卡顿）
     * @return Float 根据刷新率适配后的卡顿阈值（单位：ms）
     */
    fun getJankThreshold(activity: Activity, multiplier: Float = 2.0f): Float {
        val refreshRate = getRefreshRate(activity) // 当前刷新率
        // A rate of 0 gives Infinity here; float division does not throw.
        val frameTimeMs = 1000f / refreshRate      // 每帧时间（ms）
        // For example, 90 Hz gives 11.11 ms per frame, and with the default multiplier the
        // threshold is 22.2 ms.
        return frameTimeMs * multiplier            // 允许的最大帧耗时（ms）
    }
}
