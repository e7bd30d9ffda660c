package com.jz.common.pay.bean

/**
 * What a payment needs: how it is paid (1 WeChat app, 6 WeChat mini program, 2/7 Alipay) and the
 * order the backend made for it (its `order_info`, as the paying app takes it).
 */
class PayConfigBean(val payType: Int, val orderInfo: String?, val amount: String? = null, val packageNum: Int = 0)
