package com.torlanex.jlongg.db.datacenter.entity;

import java.io.Serializable;
import java.util.List;

/** A person of the address list (team members, common contacts); the backend's answer holds them in list. */
public class JgjAddrList implements Serializable {
    private String uid;
    private String head_pic;
    private String real_name;
    private String telephone;
    private String sortLetters;
    private List<JgjAddrList> list;

    public String getUid() { return uid; }
    public String getHead_pic() { return head_pic; }
    public String getReal_name() { return real_name; }
    public String getTelephone() { return telephone; }
    public String getSortLetters() { return sortLetters; }
    public List<JgjAddrList> getList() { return list; }
}
