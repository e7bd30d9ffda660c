// Stand-in for com.aliyun.emas.apm.ApmOptions of Alibaba's EMAS APM SDK: the start options.
package com.aliyun.emas.apm;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The builder's setAppSecret, setAppRsaSecret and openDebug ignore their values in this stub, so
 * built options hold no secret or debug flag, unlike the EMAS SDK's builder, which passes them to
 * start.
 */
public final class ApmOptions {
    public final Application application;
    public final String appKey;
    public final String channel;
    public final List<Class<?>> components;

    private ApmOptions(Builder b) {
        application = b.application;
        appKey = b.appKey;
        channel = b.channel;
        components = b.components;
    }

    public static final class Builder {
        private Application application;
        private String appKey;
        private String channel;
        private final List<Class<?>> components = new ArrayList<>();

        public Builder setApplication(Application application) { this.application = application; return this; }
        public Builder setAppKey(String appKey) { this.appKey = appKey; return this; }
        public Builder setAppSecret(String appSecret) { return this; }
        public Builder setAppRsaSecret(String appRsaSecret) { return this; }
        public Builder addComponent(Class<?> component) { components.add(component); return this; }
        public Builder setChannel(String channel) { this.channel = channel; return this; }
        public Builder openDebug(boolean debug) { return this; }
        public ApmOptions build() { return new ApmOptions(this); }
    }
}
