/*
 * Measures how long a named event lasts. A start records elapsed realtime per name, and one pause
 * and one resume can be marked on it. The end attaches the duration as event_duration to the given
 * pointer, emits it and forgets the name. Only the first start, pause and resume for a name count,
 * and repeats are ignored until the name is removed.
 */
package com.daltato.pointer.function

import android.os.SystemClock
import com.daltato.pointer.point.IPointer
import com.daltato.pointer.utils.TimeUtils
import kotlin.LazyThreadSafetyMode

/**
 * 描述：用户事件时长追踪
 */
class PointerTimerTracker private constructor() {
    companion object {
        val instance: PointerTimerTracker by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerTimerTracker()
        }
    }

    /**
     * Keyed by event name, an entry lives from the first trackTimerStart until trackTimerEnd or
     * clearTimer.
     */
    private val timerMap = mutableMapOf<String, PointerTimerInfo>()

    /**
     * 保存时间信息
     */
    inner class PointerTimerInfo(val eventName: String, val startTime: Long) {
        var pauseTime: Long? = null //暂停时间
        var resumeTime: Long? = null //重新开始时间
    }

    /**
     * 跟踪事件开始，多次调用只生效第一次
     */
    fun trackTimerStart(eventName: String) {
        val timerInfo = timerMap[eventName]
        if (timerInfo == null) {
            timerMap[eventName] =
                PointerTimerInfo(eventName, SystemClock.elapsedRealtime())
        }
    }

    /**
     * 跟踪事件暂停
     * @param eventName
     */
    fun trackTimerPause(eventName: String) {
        val timerInfo = timerMap[eventName] ?: return
        if (timerInfo.pauseTime == null) {
            timerInfo.pauseTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 跟踪事件恢复
     */
    fun trackTimerResume(eventName: String) {
        val timerInfo = timerMap[eventName] ?: return
        // A resume without an earlier pause is ignored, so resumeTime is only set once pauseTime
        // exists.
        if (timerInfo.resumeTime == null && timerInfo.pauseTime != null) {
            timerInfo.resumeTime = SystemClock.elapsedRealtime()
        }
    }

    /**
     * 跟踪事件结束
     */
    fun trackTimerEnd(eventName: String, pointer: IPointer) {
        // With no recorded start the pointer is still emitted, just without event_duration.
        val timerInfo = timerMap[eventName]
        if (timerInfo != null) {
            try {
                pointer.properties.put("event_duration", getDuration(timerInfo))
            } catch (exception: Exception) {
                exception.printStackTrace()
            }
        }
        //事件埋点
        PointerCommit.instance.emitter(pointer)
        //移除本次事件
        removeTimer(eventName)
    }

    /**
     * 获取一个事件的时长
     */
    private fun getDuration(timerInfo: PointerTimerInfo): String {
        // Elapsed realtime keeps counting through device sleep and is not moved by wall-clock
        // changes, so start and end readings compare directly.
        val endTime = SystemClock.elapsedRealtime()
        // Example in elapsed ms: start 1000, pause 3000, resume 5000, end 6000 counts 2000 + 1000
        // of activity. A pause that is never resumed ends the count at the pause.
        val duration: Double
        //如果当前事件不是连续进行的
        if (timerInfo.resumeTime != null && timerInfo.pauseTime != null) {
            //暂停 - 开始时间
            val pauseDuration = TimeUtils.duration(timerInfo.startTime, timerInfo.pauseTime!!)
            //结束 - 继续时间
            val endDuration = TimeUtils.duration(timerInfo.resumeTime!!, endTime)
            //两者相加就是真实浏览时长
            duration = TimeUtils.formatDouble3(pauseDuration + endDuration)
        } else {
            //结束时间（或暂停时间）- 开始时间
            duration = TimeUtils.duration(timerInfo.startTime, timerInfo.pauseTime ?: endTime)
        }
        // The duration is returned as text, the form in which it is put into event_duration.
        return duration.toString()
    }

    /**
     * 清理所有时间
     */
    fun clearTimer() {
        // Drops every running timer, so a later end call for those names emits without a duration.
        timerMap.clear()
    }

    /**
     * 清理时间
     */
    private fun removeTimer(eventName: String) {
        timerMap.remove(eventName)
    }
}
