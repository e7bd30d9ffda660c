package com.torlanex.workimpl.bean

/** The outcome of buying the enterprise VIP (success, with the order). */
class BusinessBuyVipBean(var success: Boolean = false, var orderNo: String? = null)
