package com.torlanex.jlongg.main.util;

import android.content.Context;

import com.hcs.uclient.utils.SPUtils;

/**
 * How the record-work pages show work: 1 work and overtime in hours, 2 both in days, 3 work in days
 * and overtime in hours (the first choice offered), kept in the jlongg store.
 */
public class AccountUtil {
    static final String KEY_ACCOUNT_UNIT = "account_unit_type";

    public static int getDefaultAccountUnit(Context context) {
        Object unit = SPUtils.INSTANCE.get(context, KEY_ACCOUNT_UNIT, 3, "jlongg");
        return unit instanceof Integer ? (Integer) unit : 3;
    }

    public static String getCurrentAccountType(Context context) {
        switch (getDefaultAccountUnit(context)) {
            case 1:
                return "上班、加班按小时";
            case 2:
                return "上班、加班按工天";
            default:
                return "上班按工天、加班按小时";
        }
    }
}
