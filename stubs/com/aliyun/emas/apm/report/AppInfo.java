// Stand-in for com.aliyun.emas.apm.report.AppInfo of Alibaba's EMAS APM SDK: the app key, version and
// channel of a stored report.
package com.aliyun.emas.apm.report;

import org.json.JSONObject;

public final class AppInfo {
    public final String appKey;
    public final String appVersion;
    public final String channel;

    public AppInfo(String appKey, String appVersion, String channel) {
        this.appKey = appKey;
        this.appVersion = appVersion;
        this.channel = channel;
    }

    public static AppInfo fromJson(JSONObject json) {
        return new AppInfo(json.optString("appKey"), json.optString("appVersion"), json.optString("channel"));
    }
}
