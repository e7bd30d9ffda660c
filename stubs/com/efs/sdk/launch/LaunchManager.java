// Stand-in for com.efs.sdk.launch.LaunchManager, the start-up tracer inside Umeng's APM SDK (an APM
// SDK): accepts the trace points, measures nothing.
package com.efs.sdk.launch;

import android.app.Activity;
import android.content.Context;

public final class LaunchManager {
    private LaunchManager() {
    }

    public static void onTraceApp(Context app, String point, boolean isStart) { }

    public static void onTracePage(Activity activity, String point, boolean isStart) { }
}
