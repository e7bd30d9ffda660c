package com.torlanex.jlongg.main.bean;

/** The user's info as the older API answers a change of it (jlsignup/upuserinfo); no field is read. */
public class LoginStatu {
}
