package com.jz.common.contact.chain;

import com.jz.common.contact.bean.ContactInterceptorChainBean;
import com.jz.common.contact.interf.IContactOperationListener;

/**
 * One link of the contact chain. An interceptor either takes the attempt (shows a dialog, stops
 * it, or starts the contact) and returns true, or passes it to the next link. Interceptors that
 * wait for the user or the backend resume the chain through the operation listener's
 * processInner, at the interceptor id they set on the bean. Declared in Java so that links read
 * the listener both as a field and through its getter.
 */
public abstract class AbstractContactInterceptorChain {
    private AbstractContactInterceptorChain nextInterceptor;

    /** Whom the chain asks for data, for the contact itself, or to go on. */
    protected IContactOperationListener mIContactOperationListener;

    public IContactOperationListener getMIContactOperationListener() {
        return mIContactOperationListener;
    }

    public void setMIContactOperationListener(IContactOperationListener listener) {
        mIContactOperationListener = listener;
    }

    public AbstractContactInterceptorChain getNextInterceptor() {
        return nextInterceptor;
    }

    /** Links next after this one and returns it, so links chain. */
    public AbstractContactInterceptorChain setNext(AbstractContactInterceptorChain next) {
        nextInterceptor = next;
        return next;
    }

    /** The id the chain resumes at to reach this interceptor; -1 for none. */
    public int interceptorId() {
        return -1;
    }

    /** Passes data on; false when no link took it. */
    public boolean intercept(ContactInterceptorChainBean data) {
        return nextInterceptor != null && nextInterceptor.intercept(data);
    }

    /**
     * The link's answer when the attempt is stopped directly (without the dialogs of the normal
     * path); the default passes it down the chain.
     */
    public boolean onDirectInterceptionResult(ContactInterceptorChainBean data) {
        return nextInterceptor != null && nextInterceptor.onDirectInterceptionResult(data);
    }
}
