package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for Umeng's statistics (part of Umeng's common SDK, see UMConfigure): events are kept in memory, nothing is uploaded. */
public final class MobclickAgent {
    public enum PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    private static final List<String> events = new ArrayList<>();
    private static PageMode pageMode = PageMode.AUTO;
    private static String profileUserId;

    private MobclickAgent() {
    }

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onProfileSignIn(String userId) {
        profileUserId = userId;
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }
}
