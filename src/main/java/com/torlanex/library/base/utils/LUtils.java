package com.torlanex.library.base.utils;

import com.jz.basic.log.LogProxy;

/** The old library's log helper: hands each line to the app's log. */
public final class LUtils {
    private static final String TAG = "LUtils";
    /** Debug build: pages may prefill test input. Off in the app. */
    public static boolean isDebug = false;

    private LUtils() {
    }

    public static void e(String msg) {
        LogProxy.instance().e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        LogProxy.instance().e(tag, msg);
    }

    public static void i(String msg) {
        LogProxy.instance().i(TAG, msg);
    }
}
