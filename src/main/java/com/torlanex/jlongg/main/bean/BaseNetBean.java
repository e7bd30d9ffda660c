package com.torlanex.jlongg.main.bean;

/** The older envelope of the app's first API: state 1 done, otherwise errno and errmsg tell why. */
public class BaseNetBean {
    private int state;
    private String errno;
    private String errmsg;

    public int getState() {
        return state;
    }

    public String getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
