package com.daltato.pointer.interceptor.impl

import com.daltato.pointer.interceptor.IInterceptor
import org.json.JSONObject

/** The chain position [index] over [interceptors]; process hands the event to the next one. */
class PointerProcessImpl(
    private val interceptors: List<IInterceptor>,
    val pointer: JSONObject,
    private val index: Int,
) {
    fun process(pointer: JSONObject) {
        if (index >= interceptors.size) return
        interceptors[index].intercept(PointerProcessImpl(interceptors, pointer, index + 1), pointer)
    }
}
