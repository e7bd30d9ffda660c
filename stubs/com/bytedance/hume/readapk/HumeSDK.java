// Stand-in for com.bytedance.hume.readapk.HumeSDK (Volcengine's channel reader, which reads a
// channel written into the signed APK). There is no signed APK here, so no channel is found.
package com.bytedance.hume.readapk;

import android.content.Context;

public final class HumeSDK {
    private HumeSDK() {
    }

    public static String getChannel(Context context) {
        return null;
    }
}
