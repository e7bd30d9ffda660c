// Stand-in for com.aliyun.sls.android.producer.Log of the Aliyun Log Service (SLS) Android producer
// (not served on Maven Central; its producer is native code): one log, a map of key/values.
package com.aliyun.sls.android.producer;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class Log {
    private final Map<String, String> content = new LinkedHashMap<>();
    private long logTime = System.currentTimeMillis() / 1000;

    public void putContent(String key, String value) {
        if (key != null) {
            content.put(key, value == null ? "null" : value);
        }
    }

    public void putContent(String key, Object value) {
        putContent(key, value == null ? null : String.valueOf(value));
    }

    public void putContent(JSONObject json) {
        if (json == null) {
            return;
        }
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String k = keys.next();
            putContent(k, String.valueOf(json.opt(k)));
        }
    }

    public Map<String, String> getContent() {
        return content;
    }

    public long getLogTime() {
        return logTime;
    }

    public void setLogTime(long logTime) {
        this.logTime = logTime;
    }
}
