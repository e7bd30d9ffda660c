package com.daltato.pointer.point.impl.internal

import com.daltato.pointer.point.IPointer
import org.json.JSONObject

/** A user-profile event: its type gives the event name; the profile properties are the event's. */
class UserProfilerEvent(private val type: ProfilerType, private val profile: JSONObject) : IPointer {
    override fun getName(): String = type.eventName

    override fun getProperties(): JSONObject = profile

    /** Profile events carry the user's properties only. */
    override fun applySupProperties(): Boolean = false
}
