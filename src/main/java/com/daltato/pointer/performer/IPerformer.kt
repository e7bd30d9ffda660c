package com.daltato.pointer.performer

import com.daltato.pointer.interceptor.IInterceptor
import com.daltato.pointer.point.IPointer

/** Takes events in and runs them through the interceptor chain. */
interface IPerformer {
    fun pointerEmitter(pointer: IPointer)

    fun preInterceptors(interceptors: List<IInterceptor>)

    fun postInterceptors(interceptors: List<IInterceptor>)
}
