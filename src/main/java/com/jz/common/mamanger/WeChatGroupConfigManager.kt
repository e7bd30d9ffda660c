package com.jz.common.mamanger

/** The WeChat customer-service and group configuration of the backend (its JSON text; empty when none came). */
class WeChatGroupConfigManager {
    val config: String
        get() = SetupConfigManager.field(SetupConfigKey.FIELD_WECHAT_CUSTOMER_CONFIG).orEmpty()
}
