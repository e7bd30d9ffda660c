package com.jz.common.contact.chain.interf

import com.jz.common.contact.bean.ContactInterceptorChainBean

/** Runs a contact attempt through a chain of interceptors. */
interface IContactInterceptorChainHandler {
    /** Hands [data] to the chain's first interceptor; true when one of them took it. */
    fun process(data: ContactInterceptorChainBean): Boolean
}
