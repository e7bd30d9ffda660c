/*
 * Decides whether a tap should lead to the login page and, if so, posts an RxBusLogin event for
 * subscribers. Public static flags set elsewhere hold the state, and visitor mode through
 * VisitorModeManager overrides them.
 */
package com.torlanex.jlongg.main.util;

import android.content.Context;

import com.torlanex.library.base.rxbusevent.RxBusLogin;
import com.jz.common.compat.util.RxBus;
import com.jz.common.mamanger.VisitorModeManager;

/**
 * 游客模式
 */
public class TouristUtil {
    public static boolean visitor_login;//标识是否从游客模式点的登录按钮
    public static boolean login_other_look;
    public static boolean is_login;
    /**
     * 进入登录页面
     * @return true 表示要去登录
     */
    public static boolean toLoginPage(Context context) {
        if(VisitorModeManager.isVisitorMode()){
            return false;
        }
        // Needs visitor_login set, plus either login_other_look or not yet logged in.
        if(visitor_login&&(login_other_look||!is_login)){
            RxBus.getDefault().post(new RxBusLogin());
            return true;
        }
        return false;
    }
}
