package com.jz.scaffold.keel.consumer

import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.basic.log.LogProxy
import com.jz.basic.network.exception.ExceptionManager
import io.reactivex.functions.Consumer

/**
 * The error callback of a subscription: logs the failure and tells the user through
 * [tipsProcessor]. Made with [justNetError] it only speaks up for failures of the connection
 * (no network, timeout, server unreachable) and leaves the rest to the log.
 */
open class SystemErrorConsumer @JvmOverloads constructor(
    private val tipsProcessor: TipsProcessor?,
    private val onlyNetError: Boolean = false
) : Consumer<Throwable> {

    constructor(tipsProcessor: TipsProcessor?, page: String?, onlyNetError: Boolean) : this(tipsProcessor, onlyNetError)

    override fun accept(t: Throwable) {
        LogProxy.instance().e("SystemErrorConsumer", t.toString(), t)
        if (onlyNetError && !ExceptionManager.isNetError(t)) {
            return
        }
        val msg = if (t is BusinessException) t.msg else ExceptionManager.getExceptionMsg(t)
        if (!msg.isNullOrEmpty()) {
            tipsProcessor?.showTips(TipsPacked(1, -2, msg))
        }
    }

    companion object {
        @JvmStatic
        fun justNetError(tipsProcessor: TipsProcessor?): SystemErrorConsumer =
            SystemErrorConsumer(tipsProcessor, true)
    }
}
