/*
 * Sends user property updates as events through PointerCommit. Each method wraps the given JSON in
 * a UserProfilerEvent tagged PROFILER or PROFILER_ONCE and emits it at once. The two methods
 * differ only in that tag.
 */
package com.daltato.pointer.function

import com.daltato.pointer.point.impl.internal.ProfilerType
import com.daltato.pointer.point.impl.internal.UserProfilerEvent
import kotlin.LazyThreadSafetyMode
import org.json.JSONObject

/**
 * 描述：用户属性
 */
class UserInfoProfiler private constructor() {
    companion object {
        val instance: UserInfoProfiler by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            UserInfoProfiler()
        }
    }

    /**
     * 用户属性
     */
    fun profilerSet(properties: JSONObject) {
        val profilerEvent = UserProfilerEvent(ProfilerType.PROFILER, properties)
        PointerCommit.instance.emitter(profilerEvent)
    }

    /**
     * 用户属性只设置一次
     */
    fun profilerSetOnce(properties: JSONObject) {
        val profilerEvent = UserProfilerEvent(ProfilerType.PROFILER_ONCE, properties)
        PointerCommit.instance.emitter(profilerEvent)
    }
}
