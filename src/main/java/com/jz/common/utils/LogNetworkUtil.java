/*
 * Reads this app's own version details and resolves a distribution channel, all through the
 * application singleton. The channel comes from HumeSDK when that returns a non-empty value,
 * otherwise from a manifest meta-data entry.
 */
package com.jz.common.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.bytedance.hume.readapk.HumeSDK;
import com.jz.common.BaseCommonApplication;

public class LogNetworkUtil {
    /**
     * Returns 0 when the package lookup fails.
     */
    public static int packageCode() {
        PackageManager manager = BaseCommonApplication.getInstance().getPackageManager();
        int code = 0;
        try {
            code = manager.getPackageInfo(BaseCommonApplication.getInstance().getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code;
    }

    /**
     * Returns the versionName rather than the package name, or null when the lookup fails.
     */
    public static String packageName() {
        PackageManager manager = BaseCommonApplication.getInstance().getPackageManager();
        String name = null;
        try {
            name = manager.getPackageInfo(BaseCommonApplication.getInstance().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }

    /**
     * HumeSDK.getChannel is called once for the emptiness test and again for the return value; a
     * null or empty result falls through to the manifest meta-data.
     */
    public static String getChannelValue() {
        if (!TextUtils.isEmpty(HumeSDK.getChannel(BaseCommonApplication.getInstance()))) {
            return HumeSDK.getChannel(BaseCommonApplication.getInstance());
        } else {
            return getMetaValue(BaseCommonApplication.getInstance());
        }
    }

    /**
     * Returns null for a null context, a missing meta-data bundle or a missing key.
     */
    private static String getMetaValue(Context context) {
        if (context == null) {
            return null;
        }
        String channel = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                PackageManager.GET_META_DATA);
            Bundle metaData = null;
            if (null != applicationInfo) {
                metaData = applicationInfo.metaData;
            }
            if (null != metaData) {
                // Bundle.getString gives null when the key maps to a non-String value, such as
                // meta-data written as a plain number.
                channel = metaData.getString("BaiduMobAd_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is swallowed and channel stays null.
            e.fillInStackTrace();
        }
        return channel;
    }
}
