package com.jz.common;

import android.app.Application;

/**
 * The common layer's Application: the running process's one instance, for code that needs a Context
 * outside any screen. It installs AppGlobal (the application and the activity on top) first.
 */
public class BaseCommonApplication extends Application {
    private static BaseCommonApplication app;

    public static BaseCommonApplication getInstance() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        AppGlobal.install(this);
    }
}
