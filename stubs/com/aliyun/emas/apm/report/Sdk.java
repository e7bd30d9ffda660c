// Stand-in for com.aliyun.emas.apm.report.Sdk of Alibaba's EMAS APM SDK: the SDK name and version of
// a stored report.
package com.aliyun.emas.apm.report;

import org.json.JSONObject;

public final class Sdk {
    public final String name;
    public final String version;

    public Sdk(String name, String version) {
        this.name = name;
        this.version = version;
    }

    public static Sdk fromJson(JSONObject json) {
        return new Sdk(json.optString("name"), json.optString("version"));
    }
}
