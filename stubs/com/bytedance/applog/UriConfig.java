// Stand-in for com.bytedance.applog.UriConfig of the Volcengine AppLog SDK: the report domain.
package com.bytedance.applog;

public class UriConfig {
    private final String domain;

    private UriConfig(String domain) {
        this.domain = domain;
    }

    public static UriConfig createByDomain(String domain, String[] sendUris) {
        return new UriConfig(domain);
    }

    public String getDomain() {
        return domain;
    }
}
