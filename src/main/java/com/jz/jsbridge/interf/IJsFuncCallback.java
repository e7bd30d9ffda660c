package com.jz.jsbridge.interf;

/** Answers a call across the JS bridge: the text goes back to the caller's callback. */
public interface IJsFuncCallback {
    void onCallback(String data);
}
