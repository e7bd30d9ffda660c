package com.jz.common.pay.bean

/** A way of paying offered on a purchase sheet: the backend's pay type (1/6 WeChat, 2/7 Alipay), its icon and name. */
data class PayWayBean(val payType: Int, val icon: Int, val name: CharSequence)
