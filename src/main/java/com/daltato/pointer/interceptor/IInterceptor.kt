package com.daltato.pointer.interceptor

import com.daltato.pointer.interceptor.impl.PointerProcessImpl
import org.json.JSONObject

/**
 * One step of the commit chain. It may change the event and passes it on with chain.process; an
 * interceptor that does not call process drops the event.
 */
fun interface IInterceptor {
    fun intercept(chain: PointerProcessImpl, pointer: JSONObject)
}
