package com.torlanex.jlongg.main.util;

import android.content.Context;
import android.text.TextUtils;

import com.jz.common.mamanger.UserManager;

/** The older API's answer helpers. */
public class DataUtil {

    /** Tells the user the backend's error message, else its error number. */
    public static void showErrOrMsg(Context context, String errno, String errmsg) {
        String text = !TextUtils.isEmpty(errmsg) ? errmsg : (TextUtils.isEmpty(errno) ? "" : "错误码：" + errno);
        if (!TextUtils.isEmpty(text)) {
            CommonMethod.makeNoticeShort(context, text, false);
        }
    }

    /** Keeps the name the user gave as the account's real name. */
    public static void putName(Context context, String name) {
        UserManager.INSTANCE.saveVerified(UserManager.INSTANCE.isVerified(), name);
    }

    /** Keeps the user and the session of an older login answer, as the user part keeps a login (ILoginService). */
    public static void putUserLoginInfo(Context context, com.torlanex.jlongg.main.bean.LoginStatu loginStatu) {
        com.jz.common.compat.service.ILoginService service =
                com.jz.scaffold.keel.service.ServiceHelper.Companion.getServiceProvider(com.jz.common.compat.service.ILoginService.class);
        if (service != null && loginStatu != null) {
            service.syncData(com.jz.basic.json.JsonProxy.instance().toJson(loginStatu));
        }
    }
}
