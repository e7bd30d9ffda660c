// Stand-in for com.bytedance.applog.alink.IALinkListener of the Volcengine AppLog SDK (deep links).
package com.bytedance.applog.alink;

import org.json.JSONObject;

public interface IALinkListener {
    void onALinkData(JSONObject routingInfo, Exception exception);

    void onAttributionData(JSONObject routingInfo, Exception exception);

    void onAttributionFailedCallback(Exception exception);
}
