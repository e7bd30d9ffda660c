package com.torlanex.workimpl.bean.wechatview

import java.io.Serializable

/** The WeChat customer service settings a page reads from the backend's configuration (JSON). */
class WechatCustomerConfigBean : Serializable {
    var isNewUser: Boolean? = null
    var customerTel: String? = null
    var wechatCustomerSwitch: Int? = null
    var wechatCustomerPositionConfig: PositionConfig? = null
    var wechatAccountData: WechatAccountData? = null

    /** Where the entry shows: 1 on the worker detail, 1 on the project detail. */
    class PositionConfig : Serializable {
        var workerDetailSwitch: Int? = null
        var projectDetailSwitch: Int? = null
    }

    class WechatAccountData : Serializable {
        var commonConfig: CommonConfig? = null
    }

    class CommonConfig : Serializable {
        var wechatAccount: String? = null
    }
}
