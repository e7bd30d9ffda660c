package com.torlanex.library.base.listener;

/** The answer of an old-library request: its data, or that it failed. */
public interface HttpRequestListener {
    void httpSuccess(Object data);

    void httpFail();
}
