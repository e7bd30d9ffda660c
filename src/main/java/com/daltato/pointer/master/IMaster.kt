package com.daltato.pointer.master

import com.daltato.pointer.point.IPointer

/**
 * Event reporting entry point. Pause and resume take the id returned by trackTimerStart.
 * autoCommitBeforeInit does nothing by default, so implementations that ignore early events need
 * not override it.
 */
interface IMaster {

    /**
     * 自动收集事件
     * @param pointer 事件
     * @param source 占位(暂不用) 事件埋点来源
     * @param topic 占位(暂不用) 事件埋点主题
     */
    fun autoCommit(pointer: IPointer, source: String? = null, topic: String? = null)

    /**
     * 自动收集事件
     * @param pointer 事件
     */
    fun autoCommit(pointer: IPointer)

    /**
     * 初始化之前自动收集事件
     */
    fun autoCommitBeforeInit(pointer: IPointer) {
        // no-op
    }

    /**
     * 开始事件统计时长
     * @param event 事件名
     * @return 事件id
     */
    fun trackTimerStart(event: String): String

    /**
     * 暂停事件时长统计
     * @param eventName 事件id
     */
    fun trackTimerPause(eventName: String)

    /**
     * 继续事件时长统计
     * @param eventName 事件id
     */
    fun trackTimerResume(eventName: String)

    /**
     * 记录事件
     * @param pointer 事件
     */
    fun trackTimerEnd(pointer: IPointer)
}
