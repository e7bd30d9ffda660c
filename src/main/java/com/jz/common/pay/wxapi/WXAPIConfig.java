package com.jz.common.pay.wxapi;

import com.jz.common.BaseCommonApplication;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * The app's WeChat open SDK handle (login, pay, share, mini programs), made once for the app's
 * WeChat app id and registered with WeChat.
 */
public class WXAPIConfig {
    /** The app's WeChat app id (as the share code names it). */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";
    /** The original id of the payment mini program the backend is told about. */
    public static String wxMiniOriginalId = "YOUR_WECHAT_MINI_ORIGINAL_ID";
    /** Null until first asked for through getWXAPI. */
    public static IWXAPI WXAPI;

    public static synchronized IWXAPI getWXAPI() {
        if (WXAPI == null && BaseCommonApplication.getInstance() != null) {
            WXAPI = WXAPIFactory.createWXAPI(BaseCommonApplication.getInstance(), APP_ID);
            WXAPI.registerApp(APP_ID);
        }
        return WXAPI;
    }

    public static String getWxMiniOriginalId() {
        return wxMiniOriginalId;
    }
}
