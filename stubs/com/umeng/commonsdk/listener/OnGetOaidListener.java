package com.umeng.commonsdk.listener;

/** Stand-in for Umeng's common SDK (see UMConfigure): the OAID answer. */
public interface OnGetOaidListener {
    void onGetOaid(String oaid);
}
