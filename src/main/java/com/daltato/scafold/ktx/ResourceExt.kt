/*
 * Turns flows of plain values or network entities into flows of Resource states. Each converter
 * emits Loading first, then Success or Error. Any exception thrown upstream becomes one final
 * Error, and the upstream work runs on a given dispatcher, IO by default. Other helpers wait for
 * the first result that is not Loading, run blocks on IO or Main (either returning a Result or
 * rethrowing), and add side effects for Success or Error items while passing every item on
 * unchanged.
 */
package com.daltato.scafold.ktx

import com.daltato.data.net.daltato.BaseData
import com.daltato.data.protocol.BaseEntity
import com.daltato.data.protocol.Resource
import com.daltato.data.protocol.data
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.emitAll
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.onStart

/**
 * flowOn moves only the map, onStart and catch steps onto the dispatcher, so the collector keeps
 * its own context.
 */
fun <T> Flow<T>.asResource(dispatcher: CoroutineDispatcher = Dispatchers.IO):Flow<Resource<T>>{
    // The explicit type arguments let onStart and catch emit Loading and Error into the same
    // Resource<T> stream.
    return map<T, Resource<T>> {
        Resource.Success(it)
    }
        .onStart {
            emit(Resource.Loading)
        }
        .catch {
            it.printStackTrace()
            // catch only sees upstream failures, and the flow completes after emitting this Error.
            emit(Resource.Error(exception =  it))
        }
        .flowOn(dispatcher)
}

fun <T> Flow<Resource<T>>.safeResource(dispatcher: CoroutineDispatcher = Dispatchers.IO):Flow<Resource<T>>{
    // This flag is declared inside the flow builder, so each collection gets its own flag.
    // 丢弃上游的第一个Loading，由onStart统一发出
    return flow {
        var isFirstLoadingDeleted = false
        // For example, upstream Loading, Loading, Success reaches the collector as Loading from
        // onStart, then the second Loading, then Success.
        emitAll(this@safeResource.filter {
        if (isFirstLoadingDeleted || it !is Resource.Loading) {
            true
        }else{
            isFirstLoadingDeleted = true
            false
        }
        })
    }
        .onStart {
            emit(Resource.Loading)
        }
        .catch {
            it.printStackTrace()
            emit(Resource.Error(exception =  it))
        }
        .flowOn(dispatcher)
}

fun <T, R : BaseEntity<T>, Z> Flow<R>.asNetResource(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    transform: suspend (data: T?) -> Z?
): Flow<Resource<Z>>{
    return map<R, Resource<Z>> {
        // An entity whose isOK() is not true becomes an Error with its code and msg, and transform
        // is still applied to its data.
        if (it?.isOK() != true) {
            Resource.Error(it?.code, it?.msg, data = transform(it?.data), baseData = it?.data as? BaseData)
        }else{
            // baseData holds the raw data only when it is a BaseData, otherwise null.
            Resource.Success(transform(it.data) as Z, it.msg, it.data as? BaseData)
        }
    }
        .onStart {
            emit(Resource.Loading)
        }
        .catch {
            it.printStackTrace()
            emit(Resource.Error(exception =  it))
        }
        .flowOn(dispatcher)
}

/**
 * 转成Resource
 */
fun <T, R : BaseEntity<T>> Flow<R>.asNetResource(
    dispatcher: CoroutineDispatcher = Dispatchers.IO
):Flow<Resource<T>> = asNetResource(dispatcher){ it }

/**
 * 一次性获取结果
 * 若出现异常或为Loading返回null
 */
suspend fun <T> Flow<Resource<T>>.resultOrNull():T?{
    // An Error without data, an empty flow, or a flow with only Loading items all give null.
    return completeOrNull()?.data
}

/**
 * 挂起直到从Flow取到第一个非Loading值
 */
suspend fun <T> Flow<Resource<T>>.completeOrNull():Resource<T>?{
    // firstOrNull stops collecting after the first match and gives null if the flow ends first.
    return filterNotLoading().firstOrNull()
}

/**
 *
 * 参数：
 * dispatcher IO线程
 * 返回：Result<R>
 *
 * 说明：若有异常，则吞掉并打印
 */
suspend fun <R> ioSafeRun(dispatcher: CoroutineDispatcher = Dispatchers.IO, block:suspend ()->R):Result<R>{
    // runCatching runs inside the dispatcher, so any Throwable from block, cancellation included,
    // ends up in the Result.
    return withContext(dispatcher){
        runCatching {
            block()
        }
    }.onFailure {
        it.printStackTrace()
    }
}


/**
 *
 * 参数：
 * dispatcher IO线程
 * 返回：R
 *
 * 说明：若有异常，则在外部处理
 */
suspend fun <R> ioRun(dispatcher: CoroutineDispatcher = Dispatchers.IO, block:suspend ()->R):R{
    // Exceptions from block reach the caller unchanged.
    return withContext(dispatcher){
        block()
    }
}


/**
 *
 * 返回：Result<R>
 *
 * 说明：保证在主线程，若有异常，则吞掉并打印
 */
suspend fun <R> mainSafeRun(block:suspend ()->R):Result<R>{
    return withContext(Dispatchers.Main){
        runCatching {
            block()
        }
    }.onFailure {
        it.printStackTrace()
    }
}


/**
 * 保证在主线程，若有异常，则在外部处理
 */
suspend fun <R> mainRun(block:suspend ()->R):R{
    return withContext(Dispatchers.Main){
        block()
    }
}


/**
 * block runs in the collector's context, and each item moves downstream only after block returns.
 */
inline fun <T> Flow<Resource<T>>.onEachSuccess(crossinline block: suspend (Resource.Success<T>) -> Unit): Flow<Resource<T>> {
    return onEach { resource ->
        if (resource is Resource.Success) {
            block(resource)
        }
    }
}

inline fun <T> Flow<Resource<T>>.onEachIOSuccess(crossinline block: suspend (Resource.Success<T>) -> Unit): Flow<Resource<T>> {
    return onEach { resource ->
        if (resource is Resource.Success) {
            // The collector suspends until the IO work finishes.
            withContext(Dispatchers.IO){
                block(resource)
            }
        }
    }
}


inline fun <T> Flow<Resource<T>>.onEachMainSuccess(crossinline block: suspend (Resource.Success<T>) -> Unit): Flow<Resource<T>> {
    return onEach { resource ->
        if (resource is Resource.Success) {
            // immediate skips the redispatch when the caller is already on Main.
            withContext(Dispatchers.Main.immediate){
                block(resource)
            }
        }
    }
}

inline fun <T> Flow<Resource<T>>.onEachError(crossinline block: suspend (data:T?, error: Resource.Error) -> Unit): Flow<Resource<T>> {
    return onEach { resource ->
        if (resource is Resource.Error) {
            // Loading and Success items pass through without calling block.
            block(resource.data as? T, resource)
        }
    }
}
