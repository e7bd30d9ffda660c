// Stand-in for com.uc.crashsdk.export.CrashApi, the native crash collector inside Umeng's APM SDK
// (a crash SDK with native code): keeps the custom info it is given.
package com.uc.crashsdk.export;

import android.os.Bundle;

public final class CrashApi {
    private static final CrashApi INSTANCE = new CrashApi();
    private Bundle customInfo;

    public static CrashApi getInstance() { return INSTANCE; }

    public void updateCustomInfo(Bundle info) { customInfo = info; }

    public Bundle getCustomInfo() { return customInfo; }
}
