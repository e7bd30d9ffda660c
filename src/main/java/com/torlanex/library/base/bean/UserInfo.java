package com.torlanex.library.base.bean;

import java.io.Serializable;

/** A member as the sign-in pages show them. */
public class UserInfo implements Serializable {
    private String uid;
    private String real_name;
    private String head_pic;

    public String getUid() { return uid; }
    public String getReal_name() { return real_name; }
    public String getHead_pic() { return head_pic; }
}
