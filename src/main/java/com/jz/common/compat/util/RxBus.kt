package com.jz.common.compat.util

import io.reactivex.Flowable
import io.reactivex.processors.FlowableProcessor
import io.reactivex.processors.PublishProcessor

/**
 * The app's event bus: anything posted reaches every live subscriber of its type. Subscribers
 * receive only what is posted after they subscribe.
 */
class RxBus private constructor() {
    private val bus: FlowableProcessor<Any> = PublishProcessor.create<Any>().toSerialized()

    fun post(event: Any) {
        bus.onNext(event)
    }

    fun <T> toFlowable(type: Class<T>): Flowable<T> = bus.ofType(type).onBackpressureBuffer()

    fun <T> toObservable(type: Class<T>) = bus.ofType(type).toObservable()

    fun hasSubscribers(): Boolean = bus.hasSubscribers()

    companion object {
        private val DEFAULT = RxBus()

        @JvmStatic
        fun getDefault(): RxBus = DEFAULT
    }
}
