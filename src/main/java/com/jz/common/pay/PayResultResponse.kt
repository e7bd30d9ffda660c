package com.jz.common.pay

/** How a payment ended: paid or not, with the paying app's word. */
data class PayResultResponse(val payType: Int, val success: Boolean, val message: String?)
