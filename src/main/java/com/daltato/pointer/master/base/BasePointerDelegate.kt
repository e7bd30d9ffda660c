/*
 * Sends each event and timer call to two optional trackers, volcengine and slsPointLog, skipping
 * whichever is null. For event names in mappingEventMap, and only when both trackers exist,
 * autoCommit wraps the event with a fresh random mapping_id so the two reports can be matched.
 */
package com.daltato.pointer.master.base

import com.daltato.pointer.master.IMaster
import com.daltato.pointer.point.IPointer
import com.daltato.pointer.point.impl.MergePointerImpl
import com.daltato.pointer.sls.IMasterSLSLogImpl
import com.daltato.pointer.volcengine.IMasterVolcengineImpl
import org.json.JSONObject
import java.util.UUID

class BasePointerDelegate(
        val volcengine: IMasterVolcengineImpl? = null,
        val slsPointLog: IMasterSLSLogImpl? = null,
) : IMaster {

    override fun autoCommit(pointer: IPointer) {
        // With only one tracker present, mapped events take the else branch and get no mapping_id.
        if (volcengine != null && slsPointLog != null && mappingEventMap.contains(pointer.name)) {
            // 为需要关联的事件附加同一个 mapping_id 后分别上报
            val newProperties = JSONObject()
            val mappingId = UUID.randomUUID().toString()
            newProperties.put("mapping_id", mappingId)
            // Both trackers receive the same wrapped object, so they share one mapping_id; each
            // call makes a new one.
            val newPointer = MergePointerImpl(pointer, newProperties)
            volcengine.autoCommit(newPointer)
            slsPointLog.autoCommit(newPointer)
        } else {
            volcengine?.autoCommit(pointer)
            slsPointLog?.autoCommit(pointer)
        }
    }

    /**
     * This overload ignores its arguments and forwards nothing.
     */
    override fun autoCommit(pointer: IPointer, source: String?, topic: String?) {
    }

    /**
     * Only volcengine receives pre-init events; slsPointLog is not called.
     */
    override fun autoCommitBeforeInit(pointer: IPointer) {
        volcengine?.autoCommitBeforeInit(pointer)
    }

    override fun trackTimerStart(event: String): String {
        volcengine?.trackTimerStart(event)
        slsPointLog?.trackTimerStart(event)
        // Returns the event name itself, not an id from either tracker.
        return event
    }

    override fun trackTimerEnd(pointer: IPointer) {
        volcengine?.trackTimerEnd(pointer)
        slsPointLog?.trackTimerEnd(pointer)
    }

    override fun trackTimerPause(eventName: String) {
        volcengine?.trackTimerPause(eventName)
        slsPointLog?.trackTimerPause(eventName)
    }

    override fun trackTimerResume(eventName: String) {
        volcengine?.trackTimerResume(eventName)
        slsPointLog?.trackTimerResume(eventName)
    }
}
