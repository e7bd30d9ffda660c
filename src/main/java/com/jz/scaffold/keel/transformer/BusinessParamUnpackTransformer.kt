package com.jz.scaffold.keel.transformer

import com.jz.basic.keel.error.BusinessException
import com.jz.scaffold.keel.bean.RespRoot
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Unpacks a reply to its data: a successful reply with data emits the data; a failed reply, or a
 * successful one without data, fails the stream with a [BusinessException] carrying the reply's
 * code and message.
 */
class BusinessParamUnpackTransformer<T> : ObservableTransformer<RespRoot<T>, T> {
    override fun apply(upstream: Observable<RespRoot<T>>): ObservableSource<T> {
        return upstream.flatMap { root ->
            val data = root.data
            if (root.success() && data != null) {
                Observable.just(data)
            } else {
                Observable.error(BusinessException(root.code, root.msg))
            }
        }
    }
}
