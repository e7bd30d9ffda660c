// Stand-in for com.bytedance.applog.event.EventBasicData of the Volcengine AppLog SDK.
package com.bytedance.applog.event;

public class EventBasicData {
    private final String event;
    private final long time;

    public EventBasicData(String event, long time) {
        this.event = event;
        this.time = time;
    }

    public String getEvent() {
        return event;
    }

    public long getTime() {
        return time;
    }
}
