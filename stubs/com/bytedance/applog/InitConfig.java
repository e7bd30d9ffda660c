// Stand-in for com.bytedance.applog.InitConfig of the Volcengine AppLog SDK: keeps the settings the
// code gives; the AppLog stand-in reads the app id, channel, name and the auto-track switch.
package com.bytedance.applog;

import com.bytedance.applog.picker.Picker;

import java.util.ArrayList;
import java.util.List;

public class InitConfig {
    private final String aid;
    private final String channel;
    private String appName;
    private boolean autoTrackEnabled;
    private int autoTrackEventType;
    private boolean autoTrackFragmentEnabled;
    private boolean logEnable;
    private ILogger logger;
    private boolean abEnable;
    private int trackCrashType;
    private Picker picker;
    private UriConfig uriConfig;
    private boolean h5BridgeEnable;
    private boolean h5CollectEnable;
    private List<String> h5BridgeAllowlist = new ArrayList<>();
    private boolean autoStart;

    public InitConfig(String aid, String channel) {
        this.aid = aid;
        this.channel = channel;
    }

    public String getAid() { return aid; }
    public String getChannel() { return channel; }
    public String getAppName() { return appName; }
    public void setAppName(String appName) { this.appName = appName; }
    public boolean isAutoTrackEnabled() { return autoTrackEnabled; }
    public void setAutoTrackEnabled(boolean enabled) { this.autoTrackEnabled = enabled; }
    public void setAutoTrackEventType(int type) { this.autoTrackEventType = type; }
    public void setAutoTrackFragmentEnabled(boolean enabled) { this.autoTrackFragmentEnabled = enabled; }
    public boolean isAutoTrackFragmentEnabled() { return autoTrackFragmentEnabled; }
    public void setLogEnable(boolean enable) { this.logEnable = enable; }
    public void setLogger(ILogger logger) { this.logger = logger; }
    public ILogger getLogger() { return logger; }
    public void setAbEnable(boolean enable) { this.abEnable = enable; }
    public void setTrackCrashType(int type) { this.trackCrashType = type; }
    public void setPicker(Picker picker) { this.picker = picker; }
    public void setUriConfig(UriConfig uriConfig) { this.uriConfig = uriConfig; }
    public UriConfig getUriConfig() { return uriConfig; }
    public void setH5BridgeEnable(boolean enable) { this.h5BridgeEnable = enable; }
    public void setH5CollectEnable(boolean enable) { this.h5CollectEnable = enable; }
    public void setH5BridgeAllowlist(List<String> list) { this.h5BridgeAllowlist = list; }
    /**
     * These seven identifier switches have empty bodies and keep nothing, whereas the SDK's
     * InitConfig keeps them to decide which device identifiers it collects.
     */
    public void setGaidEnabled(boolean enabled) { }
    public void setAndroidIdEnabled(boolean enabled) { }
    public void setImeiEnable(boolean enabled) { }
    public void setMacEnable(boolean enabled) { }
    public void setIccIdEnabled(boolean enabled) { }
    public void setSerialNumberEnable(boolean enabled) { }
    public void setOperatorInfoEnabled(boolean enabled) { }
    public void autoStart() { this.autoStart = true; }
}
