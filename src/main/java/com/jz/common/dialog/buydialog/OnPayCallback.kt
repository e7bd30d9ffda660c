package com.jz.common.dialog.buydialog

/** What a bean purchase tells its page; a page overrides only what it needs. */
interface OnPayCallback {
    /** The purchase went through (the dialog's own success path). */
    fun onPaySuccess() {}

    /** The pay layer reported the payment paid. */
    fun onPayResultSuccess() {
        onPaySuccess()
    }

    /** The pay layer reported the payment failed. */
    fun onPayFailed() {}
}
