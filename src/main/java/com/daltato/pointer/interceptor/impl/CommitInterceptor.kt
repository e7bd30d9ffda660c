package com.daltato.pointer.interceptor.impl

import com.daltato.pointer.interceptor.IInterceptor
import com.daltato.pointer.net.repository.CommitPointerRepository
import org.json.JSONObject

/** The last step of the chain: sends the finished event to the log store. */
class CommitInterceptor : IInterceptor {
    override fun intercept(chain: PointerProcessImpl, pointer: JSONObject) {
        CommitPointerRepository().commit(pointer)
        chain.process(pointer)
    }
}
