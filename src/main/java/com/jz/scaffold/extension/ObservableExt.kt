/*
 * Extension functions for RxJava Observables used by network-style requests: they set threads,
 * unpack RespRoot responses, drive a LoadingCountProcessor, turn failures into BusinessException
 * and show tips through a TipsProcessor. In the newer chain, exceptionBusiness throws for rejected
 * RespRoot items, exceptionSystem rewrites any error into a BusinessException, and toastException
 * shows the resulting message. Order matters: the business check must sit upstream of
 * exceptionSystem so its thrown exceptions are routed through it. The deprecated functions only
 * delegate to transformer classes.
 */
package com.jz.scaffold.extension

import com.jz.basic.keel.bean.TipsPacked
import com.jz.basic.keel.error.BusinessException
import com.jz.basic.keel.processor.LoadingCountProcessor
import com.jz.basic.keel.processor.TipsProcessor
import com.jz.basic.network.exception.ExceptionManager
import com.jz.scaffold.keel.bean.RespRoot
import com.jz.scaffold.keel.transformer.BusinessErrTipsProcessTransformer
import com.jz.scaffold.keel.transformer.BusinessParamUnpackTransformer
import com.jz.scaffold.keel.transformer.LoadingCountProcessTransformer
import com.jz.scaffold.keel.transformer.SystemExceptionTipsProcessTransformer
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

fun <T> Observable<T>.subscribeIo() = subscribeOn(Schedulers.io())

fun <T> Observable<T>.observeMain() = observeOn(AndroidSchedulers.mainThread())

/**
 * In RxJava only the subscribeOn nearest the source takes effect, so combining this with
 * subscribeIo in one chain does not switch threads twice.
 */
fun <T> Observable<T>.subscribeComputation() = subscribeOn(Schedulers.computation())

/**
 * 订阅在IO线程，并在Main线程回调
 */
fun <T> Observable<T>.subscribeIoObserveMain() = subscribeIo().observeMain()

/**
 * Delegates the unpacking of RespRoot into T to BusinessParamUnpackTransformer.
 */
fun <T> Observable<RespRoot<T>>.checkResponseAndUnpack(): Observable<T> {
    return this.compose(BusinessParamUnpackTransformer())
}

/**
 * @param tipsProcessor 接收loading指令的处理器
 */
@Deprecated("请使用新的网络请求扩展", ReplaceWith("loading()"))
fun <T> Observable<T>.showLoading(tipsProcessor: LoadingCountProcessor): Observable<T> {
    return this.compose(LoadingCountProcessTransformer(tipsProcessor))
}

/**
 * @param tipsProcessor 接收提示指令的处理器
 */
@Deprecated("请使用新的网络请求扩展", ReplaceWith("exceptionSystem().toastException()"))
fun <T> Observable<T>.showSystemError(tipsProcessor: TipsProcessor): Observable<T> {
    return this.compose(SystemExceptionTipsProcessTransformer.createCom(tipsProcessor))
}

/**
 * @param tipsProcessor 接收提示指令的处理器
 */
@Deprecated("请使用新的网络请求扩展", ReplaceWith("exceptionSystemOrBusiness().toastException()"))
fun <T> Observable<RespRoot<T>>.showBusinessError(tipsProcessor: TipsProcessor): Observable<RespRoot<T>> {
    return this.compose(BusinessErrTipsProcessTransformer(tipsProcessor))
}

fun <T> Observable<T>.loading(
    loadingProcessor: LoadingCountProcessor,
    show: Boolean = true
): Observable<T> {
    // With show set to false the source is returned unchanged and the processor is never called.
    var observable = this
    if (show) {
        // doFinally runs once after completion, error or disposal, so each subscription's start
        // call is matched by one finish call.
        observable = observable.doOnSubscribe {
            loadingProcessor.onSomethingStart()
        }.doFinally {
            loadingProcessor.onSomethingFinish()
        }
    }
    return observable
}

/**
 * loading开始
 */
fun <T> Observable<T>.loadingStart(loadingProcessor: LoadingCountProcessor): Observable<T> {
    // Calls onSomethingStart once per emitted item, not at subscription.
    return this.doOnNext {
        loadingProcessor.onSomethingStart()
    }
}

fun <T> Observable<T>.loadingFinish(loadingProcessor: LoadingCountProcessor): Observable<T> {
    // Finish is called for each item and on error; a completion without items or a disposal makes
    // no call.
    return this.doOnNext {
        loadingProcessor.onSomethingFinish()
    }.doOnError {
        loadingProcessor.onSomethingFinish()
    }
}

fun <T> Observable<T>.exceptionSystem(
    throwableTransformer: (Throwable.() -> BusinessException?)? = null
): Observable<T> {
    // The explicit Function type selects the function overload of onErrorResumeNext instead of the
    // ObservableSource one.
    return this.onErrorResumeNext(io.reactivex.functions.Function<Throwable, Observable<T>> {
        it.printStackTrace()
        // A non-null result from the caller's transformer wins; otherwise an existing
        // BusinessException passes through, and anything else, such as an IOException, becomes
        // BusinessException(0, message from ExceptionManager).
        val e = throwableTransformer?.invoke(it)
        if (e != null) {
            Observable.error(e)
        } else {
            if (it is BusinessException) {
                Observable.error(it)
            } else {
                Observable.error(BusinessException(0, ExceptionManager.getExceptionMsg(it)))
            }
        }
    })
}

fun <T> Observable<RespRoot<T>>.exceptionBusiness(
    dataExceptionTransformer: ((RespRoot<T>) -> BusinessException?)? = null
): Observable<RespRoot<T>> {
    // Throwing inside doOnNext turns the item into an onError. The custom check runs first, so it
    // can reject even a successful response.
    return this.doOnNext {
        val e = dataExceptionTransformer?.invoke(it)
        if (e != null) {
            throw e
        }
        if (!it.success()) {
            throw BusinessException(it.code, it.msg)
        }
    }
}

fun <T> Observable<RespRoot<T>>.exceptionSystemOrBusiness(): Observable<RespRoot<T>> {
    // exceptionBusiness is applied before exceptionSystem, so its BusinessException passes through
    // exceptionSystem unchanged.
    return this.exceptionBusiness().exceptionSystem()
}

fun <T> Observable<T>.toastException(
    tipsProcessor: TipsProcessor,
    failTextProvider: (Throwable.() -> String?)? = null
): Observable<T> {
    // doOnError only observes; the error still reaches downstream. Provider text is preferred,
    // then the throwable's message, and nothing is shown if both are null or empty.
    return this.doOnError {
        it.printStackTrace()
        val failHint = failTextProvider?.invoke(it)
        if (!failHint.isNullOrEmpty()) {
            tipsProcessor.showTips(
                TipsPacked(1, -2, failHint)
            )
        } else {
            val message = it.message
            if (!message.isNullOrEmpty()) {
                tipsProcessor.showTips(
                    TipsPacked(1, -2, message)
                )
            }
        }
    }
}

fun <T> Observable<RespRoot<T>>.toastSuccess(
    tipsProcessor: TipsProcessor,
    successTextProvider: (RespRoot<T>.() -> String?)? = null
): Observable<RespRoot<T>> {
    // Unsuccessful responses show nothing here; otherwise provider text is preferred, falling back
    // to the response msg.
    return this.doOnNext {
        if (!it.success()) {
            return@doOnNext
        }
        val successText = successTextProvider?.invoke(it)
        if (!successText.isNullOrEmpty()) {
            tipsProcessor.showTips(
                TipsPacked(1, 1, successText)
            )
        } else {
            val msg = it.msg
            if (!msg.isNullOrEmpty()) {
                tipsProcessor.showTips(
                    TipsPacked(1, 1, msg)
                )
            }
        }
    }
}
