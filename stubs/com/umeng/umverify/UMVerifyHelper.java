// Stand-in for com.umeng.umverify.UMVerifyHelper of Umeng's one-tap phone sign-in SDK (not served on
// Maven Central; a sign-in SDK that needs the carrier's network). It keeps the page settings and
// custom views it is given; there is no carrier sign-in page here.
package com.umeng.umverify;

import android.content.Context;

import com.umeng.umverify.view.UMAuthRegisterViewConfig;
import com.umeng.umverify.view.UMAuthUIConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public class UMVerifyHelper {
    private UMAuthUIConfig authUIConfig;
    private UMAuthUIControlClickListener uiClickListener;
    private final Map<String, UMAuthRegisterViewConfig> viewConfigs = new LinkedHashMap<>();

    public interface UMAuthUIControlClickListener {
        void onClick(String code, Context context, String jsonString);
    }

    public void setAuthUIConfig(UMAuthUIConfig config) { this.authUIConfig = config; }
    public void setUIClickListener(UMAuthUIControlClickListener listener) { this.uiClickListener = listener; }
    public void addAuthRegistViewConfig(String key, UMAuthRegisterViewConfig config) { viewConfigs.put(key, config); }
    public void removeAuthRegisterViewConfig() { viewConfigs.clear(); }
    public void removeAuthRegisterXmlConfig() { }
    public void quitLoginPage() { }
    public Map<String, UMAuthRegisterViewConfig> getAuthRegisterViewConfigs() { return viewConfigs; }
}
