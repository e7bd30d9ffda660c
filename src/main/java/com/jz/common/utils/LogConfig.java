/*
 * Holds one shared snapshot of device and app details for tracking logs. initLogConfig fills
 * brand, model and SDK level from Build, and the app version code, version name and channel from
 * LogNetworkUtil. Every getter returns null until initLogConfig has run.
 */
package com.jz.common.utils;

import android.content.pm.PackageManager;
import android.os.Build;

import com.jz.common.BaseCommonApplication;

/**
 * @Description 埋点相关参数的采集
 **/
public class LogConfig {
    private static LogConfig instance;

    // 参数相关
    private String deviceBrand;
    private String deviceMode;
    private String sdkVersion;
    // 包名信息
    private String appVersionCode;

    private String appVersionName;

    public String getChannelName() {
        return channelName;
    }

    private String channelName;

    private long networkCacheTime = 0;

    /**
     * Lazily creates the single instance; synchronized so concurrent first calls cannot build two.
     */
    public static synchronized LogConfig getInstance() {
        if (instance == null) {
            instance = new LogConfig();
        }
        return instance;
    }
    /**
     * Must be called before any getter; calling it again overwrites every field with freshly read
     * values.
     */
    public void initLogConfig() {
        deviceBrand = Build.MANUFACTURER;
        deviceMode = Build.MODEL;
        sdkVersion = String.valueOf(Build.VERSION.SDK_INT);
        // The int version code is kept as text, for example 120 becomes "120".
        appVersionCode = String.valueOf(LogNetworkUtil.packageCode());
        appVersionName = LogNetworkUtil.packageName();
        channelName = LogNetworkUtil.getChannelValue();
    }

    /**
     * Reads this app's own version code through the application singleton and returns 0 if the
     * package lookup fails.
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

    public String getDeviceMode() {
        return deviceMode;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public String getAppVersionCode() {
        return appVersionCode;
    }

    public String getAppVersionName() {
        return appVersionName;
    }

    public String getDeviceBrand() {
        return deviceBrand;
    }
}
