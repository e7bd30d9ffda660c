package com.jz.common.contact.chain

import com.jz.common.contact.bean.ContactInterceptorChainBean
import com.jz.common.contact.interf.IContactOperationListener

/**
 * One link of the contact chain. An interceptor either takes the attempt (shows a dialog, stops
 * it, or starts the contact) and returns true, or passes it to the next link. Interceptors that
 * wait for the user or the backend resume the chain through [processInner], at the interceptor id
 * they set.
 */
abstract class AbstractContactInterceptorChain {
    /** The next link, null at the end of the chain. */
    var nextInterceptor: AbstractContactInterceptorChain? = null
        private set

    /** Whom the chain asks for data, for the contact itself, or to go on. */
    var mIContactOperationListener: IContactOperationListener? = null

    /** Links [next] after this one and returns it, so links chain. */
    fun setNext(next: AbstractContactInterceptorChain): AbstractContactInterceptorChain {
        nextInterceptor = next
        return next
    }

    /** The id the chain resumes at to reach this interceptor; -1 for none. */
    open fun interceptorId(): Int = -1

    /** Passes [data] on; false when no link took it. */
    open fun intercept(data: ContactInterceptorChainBean): Boolean = nextInterceptor?.intercept(data) ?: false

    /** Goes on through the chain from the interceptor with id [nextInterceptorId]. */
    fun processInner(data: ContactInterceptorChainBean, nextInterceptorId: Int) {
        data.currentInterceptorId = nextInterceptorId
        mIContactOperationListener?.processInner(data)
    }

    /** Goes on through the chain from where [data] stands. */
    fun processInner(data: ContactInterceptorChainBean) {
        mIContactOperationListener?.processInner(data)
    }
}
