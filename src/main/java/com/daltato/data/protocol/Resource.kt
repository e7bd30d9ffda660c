/*
 * Models a loading, success or error result as a sealed type, plus extension accessors that read a
 * field only when the state matches and give null otherwise. Callers either branch once with
 * handle, or chain doSuccess and doError, since both return the receiver unchanged.
 */
package com.daltato.data.protocol

import com.daltato.data.net.daltato.BaseData

/**
 * 定义返回的Resource（资源）types
 */
sealed class Resource<out T> {

    /**
     * Loading（加载中）状态
     */
    object Loading : Resource<Nothing>()

    /**
     * Success（成功）状态
     */
    data class Success<out T>(
        val data: T, val notifyMsg: String? = null, val baseData: BaseData? = null
    ) : Resource<T>()

    /**
     * Error（失败）状态
     */
    data class Error(
        val errorCode: String? = null,
        val errorMsg: String? = null,
        val exception: Throwable? = null,
        var data: Any? = null,
        val baseData: BaseData? = null
    ) : Resource<Nothing>()

    /**
     * The when needs no else because the class is sealed; baseData and Error.data are left out of
     * the text.
     */
    override fun toString() = when (this) {
        is Success<*> -> "Success[data=$data,notifyMsg=$notifyMsg]"
        is Error -> "Error[errorCode=$errorCode,errorMsg=$errorMsg,exception=$exception]"
        Loading -> "Loading"
    }
}

/**
 * Success(null) counts as not succeeded, so this is stricter than an is-Success check.
 */
val Resource<*>.succeeded
    get() = this is Resource.Success<*> && data != null

fun <T> Resource<T>.successOr(fallback: T): T {
    // Because of the elvis, fallback is also returned for a Success whose data is null.
    return (this as? Resource.Success<T>)?.data ?: fallback
}

/**
 * 成功才返回对应的数据
 */
val <T> Resource<T>.data: T?
    get() {
        // A null result can mean Loading, Error or a Success holding null; use succeeded to tell
        // them apart.
        return if (this is Resource.Success) {
            (this as Resource.Success<T>).data
        } else {
            null
        }
    }
val <T> Resource<T>.errorMsg: String?
    get() {
        return if (this is Resource.Error) {
            (this as Resource.Error).errorMsg
        } else {
            null
        }
    }
val <T> Resource<T>.errorCode: String?
    get() {
        return if (this is Resource.Error) {
            (this as Resource.Error).errorCode
        } else {
            null
        }
    }

val <T> Resource<T>.errorData: Any?
    get() {
        return if (this is Resource.Error) {
            (this as Resource.Error).data
        } else {
            null
        }
    }
val <T> Resource<T>.errorException: Exception?
    get() {
        // A stored Throwable that is not an Exception, such as an Error, yields null here, while
        // exception below returns it unchanged.
        return if (this is Resource.Error) {
            (this as Resource.Error).exception as? Exception
        } else {
            null
        }
    }
val <T> Resource<T>.exception: Throwable?
    get() {
        return if (this is Resource.Error) {
            (this as Resource.Error).exception
        } else {
            null
        }
    }

val <T> Resource<T>.baseData: BaseData?
    get() {
        // Both Success and Error carry baseData; Loading has none.
        return when (this) {
            is Resource.Success<*> -> {
                this.baseData
            }
            is Resource.Error -> {
                this.baseData
            }
            Resource.Loading -> null
        }
    }

/**
 * 进行不同状态的处理
 */
inline fun Resource<*>.handle(
    noinline loading: ((Resource.Loading) -> Unit)? = null,
    noinline success: ((Resource.Success<*>) -> Unit)? = null,
    noinline error: ((Resource.Error) -> Unit)? = null
) {
    // Any callback left null means that state is silently ignored.
    when (this) {
        is Resource.Loading -> loading?.invoke(this)
        is Resource.Success<*> -> success?.invoke(this)
        is Resource.Error -> error?.invoke(this)
    }
}

/**
 * Returns Unit, so unlike doSuccess and doError it cannot sit in the middle of a chain.
 */
inline fun <T> Resource<T>.doLoading(
    noinline loading: (() -> Unit)? = null
) {
    if (this is Resource.Loading) {
        loading?.invoke()
    }
}

inline fun <T> Resource<T>.doSuccess(
    noinline success: ((Resource.Success<T>) -> Unit)? = null
): Resource<T> {
    if (this is Resource.Success<T>) {
        success?.invoke(this)
    }
    // Returning the receiver allows r.doSuccess { }.doError { }.
    return this
}

inline fun <T> Resource<T>.doError(
    noinline error: ((Resource.Error) -> Unit)? = null
): Resource<T> {
    if (this is Resource.Error) {
        error?.invoke(this)
    }
    return this
}
