// Stand-in for com.bytedance.applog.event.IEventHandler of the Volcengine AppLog SDK: decides per
// event whether it is sent.
package com.bytedance.applog.event;

import org.json.JSONObject;

public interface IEventHandler {
    EventPolicy onReceive(int eventType, String event, JSONObject properties, EventBasicData data);

    int acceptType();
}
