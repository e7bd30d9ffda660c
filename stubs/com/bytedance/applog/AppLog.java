// Stand-in for the Volcengine AppLog SDK (com.bytedance.applog:RangersAppLog), which is not served
// on Maven Central. It is the log service the pointer code reports to: it really receives what is
// sent and keeps it in memory (each event with the header and user id of the moment), so a run or a
// test can read it back with getReceivedEvents(). Nothing leaves the process.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

import com.bytedance.applog.alink.IALinkListener;
import com.bytedance.applog.event.EventBasicData;
import com.bytedance.applog.event.EventPolicy;
import com.bytedance.applog.event.IEventHandler;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.WeakHashMap;

/**
 * Several switches, such as encryption, clipboard and the deep-link listener, are only stored and
 * change nothing, and the header carries a fixed version name and code where the SDK reports its
 * own.
 */
public final class AppLog {
    /** Event type given to the event handler for events sent through onEventV3. */
    public static final int EVENT_TYPE_V3 = 1;

    private static final Object LOCK = new Object();
    private static volatile boolean started;
    private static InitConfig config;
    private static Context appContext;
    private static IEventHandler eventHandler;
    private static IALinkListener aLinkListener;
    private static boolean encryptAndCompress = true;
    private static boolean clipboardEnabled;
    private static String userUniqueId;
    private static long userId;
    private static final Map<String, Object> headerInfo = new LinkedHashMap<>();
    private static final List<JSONObject> received = new ArrayList<>();
    private static final List<Object[]> beforeInit = new ArrayList<>();
    private static final Map<View, JSONObject> viewProperties = new WeakHashMap<>();
    private static final Set<View> ignoredClickViews = Collections.newSetFromMap(new WeakHashMap<>());
    private static final Set<Class<?>> ignoredPages = new HashSet<>();

    private AppLog() {
    }

    public static void init(Context context, InitConfig initConfig) {
        init(context, initConfig, null);
    }

    public static void init(Context context, InitConfig initConfig, Activity activity) {
        List<Object[]> pending;
        synchronized (LOCK) {
            appContext = context == null ? null : context.getApplicationContext();
            config = initConfig;
            started = true;
            pending = new ArrayList<>(beforeInit);
            beforeInit.clear();
        }
        // Events sent before init are kept and delivered once the SDK starts.
        for (Object[] e : pending) {
            deliver((String) e[0], (JSONObject) e[1]);
        }
    }

    public static boolean hasStarted() {
        return started;
    }

    public static void onEventV3(String event, JSONObject params) {
        if (event == null) {
            return;
        }
        JSONObject copy = copy(params);
        synchronized (LOCK) {
            if (!started) {
                beforeInit.add(new Object[]{event, copy});
                return;
            }
        }
        deliver(event, copy);
    }

    private static void deliver(String event, JSONObject params) {
        IEventHandler handler = eventHandler;
        if (handler != null && (handler.acceptType() & EVENT_TYPE_V3) != 0) {
            EventPolicy policy = handler.onReceive(EVENT_TYPE_V3, event, params, new EventBasicData(event, System.currentTimeMillis()));
            if (policy == EventPolicy.DENY) {
                return;
            }
        }
        JSONObject record = new JSONObject();
        try {
            record.put("event", event);
            record.put("params", params);
            record.put("header", getHeader());
            record.put("user_unique_id", userUniqueId == null ? JSONObject.NULL : userUniqueId);
            record.put("user_id", userId);
            record.put("local_time_ms", System.currentTimeMillis());
        } catch (JSONException ignored) {
        }
        synchronized (LOCK) {
            received.add(record);
        }
    }

    /** What this stand-in received, oldest first: event, params, header, user_unique_id, user_id. */
    public static List<JSONObject> getReceivedEvents() {
        synchronized (LOCK) {
            return new ArrayList<>(received);
        }
    }

    /** Forgets what was received and the started state (for a fresh run). */
    public static void resetForTest() {
        synchronized (LOCK) {
            received.clear();
            beforeInit.clear();
            headerInfo.clear();
            started = false;
            eventHandler = null;
            userUniqueId = null;
            userId = 0;
        }
    }

    public static JSONObject getHeader() {
        JSONObject header = new JSONObject();
        try {
            // A fixed version name and a version code of zero, where the real SDK puts its own
            // release here.
            header.put("sdk_version", "stand-in");
            header.put("sdk_version_code", 0);
            header.put("timezone", TimeZone.getDefault().getRawOffset() / 3600000);
            header.put("region", Locale.getDefault().getCountry());
            header.put("app_region", Locale.getDefault().getCountry());
            header.put("app_language", Locale.getDefault().getLanguage());
            if (appContext != null) {
                DisplayMetrics dm = appContext.getResources().getDisplayMetrics();
                header.put("resolution", dm.heightPixels + "x" + dm.widthPixels);
            }
            if (config != null) {
                header.put("aid", config.getAid());
                header.put("channel", config.getChannel());
                header.put("app_name", config.getAppName());
            }
            header.put("user_current_status", userUniqueId == null ? "logout" : "login");
            synchronized (LOCK) {
                if (!headerInfo.isEmpty()) {
                    JSONObject custom = new JSONObject();
                    for (Map.Entry<String, Object> e : headerInfo.entrySet()) {
                        custom.put(e.getKey(), e.getValue() == null ? JSONObject.NULL : e.getValue());
                    }
                    header.put("custom", custom);
                }
            }
        } catch (JSONException ignored) {
        }
        return header;
    }

    public static void setHeaderInfo(HashMap<String, Object> info) {
        if (info == null) {
            return;
        }
        synchronized (LOCK) {
            headerInfo.putAll(info);
        }
    }

    public static void removeHeaderInfo(String key) {
        synchronized (LOCK) {
            headerInfo.remove(key);
        }
    }

    public static void setUserUniqueID(String id) {
        userUniqueId = id;
    }

    public static String getUserUniqueID() {
        return userUniqueId;
    }

    public static void setUserID(long id) {
        userId = id;
    }

    /**
     * Stored only, since nothing is uploaded to encrypt or compress; in the SDK this switch
     * governs the payload it sends.
     */
    public static void setEncryptAndCompress(boolean enable) {
        encryptAndCompress = enable;
    }

    public static void setClipboardEnabled(boolean enabled) {
        clipboardEnabled = enabled;
    }

    /**
     * Kept and handed back by the getter but never called, because no deep-link or attribution
     * data arrives in this stub; the SDK calls it with that data.
     */
    public static void setALinkListener(IALinkListener listener) {
        aLinkListener = listener;
    }

    public static IALinkListener getALinkListener() {
        return aLinkListener;
    }

    public static void setEventHandler(IEventHandler handler) {
        eventHandler = handler;
    }

    public static void setViewProperties(View view, JSONObject properties) {
        if (view == null) {
            return;
        }
        synchronized (LOCK) {
            viewProperties.put(view, properties);
        }
    }

    static JSONObject getViewProperties(View view) {
        synchronized (LOCK) {
            return viewProperties.get(view);
        }
    }

    public static void ignoreAutoTrackClick(View view) {
        if (view == null) {
            return;
        }
        synchronized (LOCK) {
            ignoredClickViews.add(view);
        }
    }

    static boolean isClickIgnored(View view) {
        synchronized (LOCK) {
            return ignoredClickViews.contains(view);
        }
    }

    public static void ignoreAutoTrackPage(Class<?>... pages) {
        if (pages == null) {
            return;
        }
        synchronized (LOCK) {
            for (Class<?> c : pages) {
                if (c != null) {
                    ignoredPages.add(c);
                }
            }
        }
    }

    public static boolean isAutoTrackPageIgnored(Class<?> page) {
        synchronized (LOCK) {
            return page != null && ignoredPages.contains(page);
        }
    }

    static InitConfig getInitConfig() {
        return config;
    }

    private static JSONObject copy(JSONObject params) {
        JSONObject out = new JSONObject();
        if (params == null) {
            return out;
        }
        try {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String k = keys.next();
                out.put(k, params.opt(k));
            }
        } catch (JSONException ignored) {
        }
        return out;
    }

    /** Auto-track of a click (called by the Tracker stand-in). */
    public static void trackClick(View view) {
        if (!started || view == null || isClickIgnored(view)) {
            return;
        }
        InitConfig c = config;
        if (c != null && !c.isAutoTrackEnabled()) {
            return;
        }
        JSONObject params = new JSONObject();
        try {
            params.put("element_type", view.getClass().getSimpleName());
            String idName = "";
            if (view.getId() != View.NO_ID) {
                try {
                    idName = view.getResources().getResourceEntryName(view.getId());
                } catch (Exception ignored) {
                }
            }
            params.put("element_id", idName);
            Context ctx = view.getContext();
            while (ctx instanceof android.content.ContextWrapper && !(ctx instanceof Activity)) {
                ctx = ((android.content.ContextWrapper) ctx).getBaseContext();
            }
            if (ctx instanceof Activity) {
                if (isAutoTrackPageIgnored(ctx.getClass())) {
                    return;
                }
                params.put("page_key", ctx.getClass().getName());
            }
            JSONObject extra = getViewProperties(view);
            if (extra != null) {
                Iterator<String> keys = extra.keys();
                while (keys.hasNext()) {
                    String k = keys.next();
                    params.put(k, extra.opt(k));
                }
            }
        } catch (JSONException ignored) {
        }
        deliver("bav2b_click", params);
    }
}
