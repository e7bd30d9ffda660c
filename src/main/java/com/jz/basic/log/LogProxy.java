package com.jz.basic.log;

import android.util.Log;

/**
 * The app's one log entry point (base framework). Every part logs through
 * {@code LogProxy.instance().d/i/e(tag, msg)}; messages go to android.util.Log, so the level can be
 * raised in one place with {@link #setMinLevel(int)}.
 */
public final class LogProxy {
    private static final LogProxy INSTANCE = new LogProxy();

    /** Lowest android.util.Log priority that is written; VERBOSE writes everything. */
    private volatile int minLevel = Log.VERBOSE;

    private LogProxy() {
    }

    public static LogProxy instance() {
        return INSTANCE;
    }

    public void setMinLevel(int priority) {
        minLevel = priority;
    }

    public void v(String tag, String msg) {
        write(Log.VERBOSE, tag, msg, null);
    }

    public void d(String tag, String msg) {
        write(Log.DEBUG, tag, msg, null);
    }

    public void i(String tag, String msg) {
        write(Log.INFO, tag, msg, null);
    }

    public void w(String tag, String msg) {
        write(Log.WARN, tag, msg, null);
    }

    public void e(String tag, String msg) {
        write(Log.ERROR, tag, msg, null);
    }

    public void e(String tag, String msg, Throwable tr) {
        write(Log.ERROR, tag, msg, tr);
    }

    private void write(int priority, String tag, String msg, Throwable tr) {
        if (priority < minLevel) {
            return;
        }
        String t = tag == null ? "LogProxy" : tag;
        String m = msg == null ? "null" : msg;
        if (tr != null) {
            m = m + '\n' + Log.getStackTraceString(tr);
        }
        Log.println(priority, t, m);
    }
}
