package com.jz.common.mamanger;

import androidx.annotation.NonNull;

/** The WeChat customer-service and group configuration of the backend (its JSON text; empty when none came). */
public class WeChatGroupConfigManager {

    @NonNull
    public String getConfig() {
        String config = SetupConfigManager.INSTANCE.field(SetupConfigKey.FIELD_WECHAT_CUSTOMER_CONFIG);
        return config == null ? "" : config;
    }
}
