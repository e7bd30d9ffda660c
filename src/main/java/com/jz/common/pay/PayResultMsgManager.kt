package com.jz.common.pay

import android.content.Context

/**
 * Hands the paying app's answer (WeChat's, through its pay result page) to the page waiting for it:
 * a page registers with [receiveMsg] before paying and removes itself with [removeMsg].
 */
class PayResultMsgManager private constructor() {
    private val receivers = LinkedHashMap<Context, (PayResultResponse) -> Unit>()

    fun receiveMsg(context: Context, callback: (PayResultResponse) -> Unit) {
        receivers[context] = callback
    }

    fun removeMsg(context: Context) {
        receivers.remove(context)
    }

    /** The paying app answered: every waiting page is told. */
    fun sendMsg(response: PayResultResponse) {
        receivers.values.toList().forEach { it(response) }
    }

    companion object {
        private val instance = PayResultMsgManager()

        @JvmStatic
        fun getInstance(): PayResultMsgManager = instance
    }
}
