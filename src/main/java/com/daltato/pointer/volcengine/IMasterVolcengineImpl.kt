/*
 * Forwards pointer events to AppLog.onEventV3 by name and properties; the timer and topic-based
 * overrides do nothing.
 */
package com.daltato.pointer.volcengine

import com.bytedance.applog.AppLog
import com.daltato.pointer.master.IMaster
import com.daltato.pointer.point.IPointer

class IMasterVolcengineImpl : IMaster {
    override fun autoCommit(pointer: IPointer, source: String?, topic: String?) {

    }

    /**
     * Sends without checking AppLog.hasStarted(), unlike autoCommit below, which drops the event
     * until AppLog has started.
     */
    override fun autoCommitBeforeInit(pointer: IPointer) {
        AppLog.onEventV3(pointer.name, pointer.properties)
    }

    override fun autoCommit(pointer: IPointer) {
        if (!AppLog.hasStarted()) {
            return
        }
        AppLog.onEventV3(pointer.name, pointer.properties)
    }

    override fun trackTimerStart(event: String): String {
        return ""
    }

    override fun trackTimerPause(eventName: String) {

    }

    override fun trackTimerResume(eventName: String) {

    }

    override fun trackTimerEnd(pointer: IPointer) {

    }

}
