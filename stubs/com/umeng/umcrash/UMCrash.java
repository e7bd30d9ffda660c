// Stand-in for com.umeng.umcrash.UMCrash of Umeng's APM/crash SDK (com.umeng.umsdk:apm; the served
// 1.8.0 lacks enableKillProcessAfterCrash; a crash SDK): keeps its settings and the custom logs it
// is given, in memory, and uploads nothing.
package com.umeng.umcrash;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class UMCrash {
    private static boolean killProcessAfterCrash;
    private static Bundle config;
    private static String appVersion;
    private static final List<String> customLogs = new ArrayList<>();

    private UMCrash() {
    }

    public static void enableKillProcessAfterCrash(boolean enable) { killProcessAfterCrash = enable; }
    public static void initConfig(Bundle bundle) { config = bundle; }
    public static void setAppVersion(String version, String subVersion, String buildId) {
        appVersion = version + "/" + subVersion + "/" + buildId;
    }

    public static void generateCustomLog(Throwable e, String type) {
        synchronized (customLogs) {
            customLogs.add(type + ": " + (e == null ? "null" : e.toString()));
        }
    }

    public static void generateCustomLog(String message, String type) {
        synchronized (customLogs) {
            customLogs.add(type + ": " + message);
        }
    }

    public static List<String> getCustomLogs() {
        synchronized (customLogs) {
            return new ArrayList<>(customLogs);
        }
    }
}
