// Stand-in for com.bytedance.applog.event.EventPolicy of the Volcengine AppLog SDK.
package com.bytedance.applog.event;

public enum EventPolicy {
    ACCEPT, DENY
}
