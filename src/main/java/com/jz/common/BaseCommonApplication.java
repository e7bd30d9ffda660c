package com.jz.common;

import android.app.Application;

/**
 * The common layer's Application: the running process's one instance, for code that needs a Context
 * outside any screen.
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
    }
}
