package com.jz.common.pay.fragment

import com.jz.common.pay.PayResultResponse

/** Told how the payment a [PayFragment] started ended. */
interface IPayFragmentHelper {
    fun onPayResult(payResultResponse: PayResultResponse)
}
