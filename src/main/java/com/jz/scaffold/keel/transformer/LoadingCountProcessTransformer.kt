package com.jz.scaffold.keel.transformer

import com.jz.basic.keel.processor.LoadingCountProcessor
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.ObservableTransformer

/**
 * Counts the stream as one loading job of [processor]: started on subscribe, finished once when
 * the stream completes, fails or is disposed.
 */
class LoadingCountProcessTransformer<T>(
    private val processor: LoadingCountProcessor
) : ObservableTransformer<T, T> {
    override fun apply(upstream: Observable<T>): ObservableSource<T> {
        return upstream
            .doOnSubscribe { processor.onSomethingStart() }
            .doFinally { processor.onSomethingFinish() }
    }
}
