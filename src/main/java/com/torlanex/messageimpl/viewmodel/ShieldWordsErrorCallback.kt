/*
 * Logs the message of any throwable from the shield-word request and otherwise ignores it.
 */
package com.torlanex.messageimpl.viewmodel

import com.jz.scaffold.extension.logE

internal object ShieldWordsErrorCallback : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        ("getShieldWords->接口调用异常:" + throwable.message).logE()
    }
}
