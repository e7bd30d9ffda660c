package com.jz.scaffold.keel.transformer

import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Shows the message of every failed reply (code not 0) as a warning tip. The reply itself still
 * goes downstream, so the subscriber can react to the failure too. Typed by the stream's element
 * (a RespRoot of some data), as the callers name it.
 */
class BusinessErrTipsProcessTransformer<R : RespRoot<*>?>(
    private val tipsProcessor: TipsProcessor
) : ObservableTransformer<R, R> {
    override fun apply(upstream: Observable<R>): ObservableSource<R> {
        return upstream.doOnNext { root ->
            if (root != null && !root.success() && !root.msg.isNullOrEmpty()) {
                tipsProcessor.showTips(TipsPacked(1, -2, root.msg))
            }
        }
    }
}
