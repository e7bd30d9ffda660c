// Stand-in for com.aliyun.sls.android.producer.utils.ContextUtils of the Aliyun SLS producer: the
// process's Application, found through the framework's current-application hook.
package com.aliyun.sls.android.producer.utils;

import android.app.Application;

public final class ContextUtils {
    private ContextUtils() {
    }

    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
