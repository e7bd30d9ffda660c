package com.jz.common.pay.paramsfactory

import com.jz.common.pay.bean.PayConfigBean

/** Makes the payment's configuration from the backend's order. */
object PayParamsConfigFactory {
    @JvmStatic
    fun createPayParamsConfig(payType: Int, orderInfo: String?): PayConfigBean = PayConfigBean(payType, orderInfo)

    /** A bean package's order: with the amount paid and the beans bought. */
    @JvmStatic
    fun createPayParamsConfig(payType: Int, orderInfo: String?, amount: String?, packageNum: Int): PayConfigBean =
        PayConfigBean(payType, orderInfo, amount, packageNum)
}
