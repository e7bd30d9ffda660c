package com.torlanex.jlongg.main.bean;

import java.io.Serializable;
import java.util.List;

/**
 * The older API's answer to a login or a WeChat binding (v2/signup/login), and to a change of the
 * user's info (jlsignup/upuserinfo): the session and the user it names.
 */
public class LoginStatu implements Serializable {
    private String token;
    private String uid;
    private int role;
    private String telephone;
    private String nickname;
    private String real_name;
    /** Real-name state: above 0 when verified. */
    private int verified;
    /** 1 when this login made the account. */
    private int is_new;
    /** 1 when the account is being cancelled (logged out for good). */
    private int is_cancel;
    /** The changes this login brought (e.g. beans given), as the backend lists them. */
    private List<Object> change_num_list;

    public int getVerified() { return verified; }
    public int getIs_new() { return is_new; }
    public int getIs_cancel() { return is_cancel; }
    public List<Object> getChange_num_list() { return change_num_list; }
}
