/*
 * Gives the program one shared entry point for events. Each event goes to the shared performer,
 * and interceptor configs are registered on that same performer. The performer is fetched on first
 * use, and interceptorConfig returns this same instance so several configs can be chained.
 */
package com.daltato.pointer.function

import com.daltato.pointer.expand.InterceptorConfig
import com.daltato.pointer.performer.PointerPerformerImpl
import com.daltato.pointer.point.IPointer
import kotlin.LazyThreadSafetyMode

/**
 * 描述：埋点定义实例
 */
class PointerCommit private constructor() {
    companion object {
        val instance: PointerCommit by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            PointerCommit()
        }
    }

    private val performerImpl: PointerPerformerImpl by lazy(mode = LazyThreadSafetyMode.NONE) {
        PointerPerformerImpl.instance
    }


    fun emitter(pointer: IPointer) {
        //发送事件埋点
        performerImpl.pointerEmitter(pointer)
    }

    /**
     * Returns this so calls can be chained.
     */
    fun interceptorConfig(config: InterceptorConfig): PointerCommit {
        performerImpl.insertInterceptor(config)
        return this
    }
}
