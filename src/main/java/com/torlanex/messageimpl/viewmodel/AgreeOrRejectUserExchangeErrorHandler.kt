/*
 * Logs a failed agree-or-reject exchange request, writing the throwable into the error log as Gson
 * JSON.
 */
package com.torlanex.messageimpl.viewmodel

import com.google.gson.Gson
import com.jz.scaffold.extension.logE

internal object AgreeOrRejectUserExchangeErrorHandler : (Throwable) -> Unit {
    override fun invoke(t: Throwable) {
        logE("----agreeOrRejectUserExchange-----cccccc---" + Gson().toJson(t) + "--")
    }
}
