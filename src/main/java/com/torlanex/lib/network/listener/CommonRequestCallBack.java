package com.torlanex.lib.network.listener;

/** The old network library's answer: the payload read, or the failure's message. */
public interface CommonRequestCallBack<T> {
    void onSuccess(T result);

    void onFailure(String errormsg);
}
