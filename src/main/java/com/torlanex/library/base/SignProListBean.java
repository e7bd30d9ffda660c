package com.torlanex.library.base;

import com.torlanex.library.base.bean.UserInfo;

import java.io.Serializable;
import java.util.List;

/**
 * A group's sign-in list for a day (the counts of signed and unsigned members and a page of rows), and one
 * such row: a member with their sign-ins of that day, earliest first.
 */
public class SignProListBean implements Serializable {
    private int sign_num;
    private int unsign_num;
    private List<SignProListBean> list;
    private UserInfo user_info;
    private List<SignRecord> sign_list;

    /** One sign-in: its time (HH:mm), where it was made and its place. */
    public static class SignRecord implements Serializable {
        private String sign_time;
        private String sign_addr;
        private double lat;
        private double lng;

        public String getSign_time() { return sign_time; }
        public String getSign_addr() { return sign_addr; }
        public double getLat() { return lat; }
        public double getLng() { return lng; }
    }

    public int getSign_num() { return sign_num; }
    public int getUnsign_num() { return unsign_num; }
    public List<SignProListBean> getList() { return list; }
    public UserInfo getUser_info() { return user_info; }
    public List<SignRecord> getSign_list() { return sign_list; }
}
