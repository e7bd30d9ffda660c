package com.jz.scaffold.keel.transformer

import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.basic.log.LogProxy
import com.jz.basic.network.exception.ExceptionManager
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Handles a failed stream (no network, timeout, unreadable reply ...) for the subscriber: the
 * failure is logged and shown as a warning tip, and the stream then ends quietly, so a subscriber
 * with only an onNext callback never sees the error.
 */
class SystemExceptionTipsProcessTransformer<T>(
    private val tipsProcessor: TipsProcessor
) : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream.onErrorResumeNext { e: Throwable ->
            LogProxy.instance().e("SystemException", e.toString(), e)
            val msg = failureTips ?: ExceptionManager.getExceptionMsg(e)
            if (msg.isNotEmpty()) {
                tipsProcessor.showTips(TipsPacked(1, -2, msg))
            }
            Observable.empty<T>()
        }
    }

    /** Shown for a failure instead of the exception's own text (unless [useExceptionMsg]). */
    private var failureTips: String? = null

    constructor(tipsProcessor: TipsProcessor, failureTips: String?, useExceptionMsg: Boolean) : this(tipsProcessor) {
        if (!useExceptionMsg) this.failureTips = failureTips
    }

    companion object {
        @JvmStatic
        fun <T> createCom(tipsProcessor: TipsProcessor): SystemExceptionTipsProcessTransformer<T> =
            SystemExceptionTipsProcessTransformer(tipsProcessor)
    }
}
