// Stand-in for com.igexin.sdk.PushManager of the Getui push SDK (not served on Maven Central; push
// needs the vendor's servers): initialisation and the privacy switches are accepted, nothing is
// pushed.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private boolean initialized;

    public static PushManager getInstance() { return INSTANCE; }

    public void initialize(Context context) { initialized = true; }
    public boolean isInitialized() { return initialized; }
    public void setImeiEnable(Context context, boolean enable) { }
    public void setImsiEnable(Context context, boolean enable) { }
    public void setMacEnable(Context context, boolean enable) { }
    public void setIccIdEnable(Context context, boolean enable) { }
    public void setIpEnable(Context context, boolean enable) { }
    public void setSerialNumberEnable(Context context, boolean enable) { }
    public void setAdvertisingIdEnable(Context context, boolean enable) { }
}
