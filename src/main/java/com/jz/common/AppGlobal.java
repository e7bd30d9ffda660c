package com.jz.common;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * The process's Application and the activity now on top, for code that has no screen at hand.
 * BaseCommonApplication installs it first thing in onCreate. Declared in Java so that Kotlin and
 * Java callers reach it both as AppGlobal.instance and AppGlobal.getInstance().
 */
public final class AppGlobal {
    /** The installed global; null until {@link #install} ran. */
    public static AppGlobal instance;

    private final Application application;
    private WeakReference<Activity> topActivity;

    private AppGlobal(Application application) {
        this.application = application;
    }

    public static AppGlobal getInstance() {
        if (instance == null) throw new IllegalStateException("AppGlobal.install was not called");
        return instance;
    }

    /** Installs the global for the application and starts following its activities. */
    public static synchronized AppGlobal install(Application application) {
        if (instance != null && instance.application == application) return instance;
        AppGlobal global = new AppGlobal(application);
        instance = global;
        application.registerActivityLifecycleCallbacks(global.callbacks);
        ActivityStackManager.install(application);
        com.jz.common.compat.util.HotStartUpHelperServiceUtil.install(application);
        return global;
    }

    public Application getApplication() {
        return application;
    }

    /** The last activity resumed (or created, before any resume) that is still alive. */
    public Activity getTopActivityOfStack() {
        Activity a = topActivity == null ? null : topActivity.get();
        if (a != null && !a.isFinishing() && !a.isDestroyed()) return a;
        return ActivityStackManager.getTopActivity();
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (topActivity != null && topActivity.get() == activity) topActivity = null;
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    };
}
