/*
 * Merges several flows of Resource into one flow of Resource that is Loading while any source is
 * loading, carries an error or nulls for failed slots depending on isIgnoreError, and otherwise
 * carries the result of transform over all the data. combineResourceTransform first combines the
 * latest value of each source into a list, then maps each list to one Resource, prefixes Loading,
 * turns thrown exceptions into Error and, when errors are not ignored, ends after the first Error.
 * The combineResource overloads for two to eight flows pass their sources in order and cast each
 * array slot back to its own type by index.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.combineTransform
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.flow.takeWhile

/**
 * 多请求异步发起，待所有结果成功返回时，执行其方法体。
 * [isIgnoreError] 是否忽略错误
 */
@OptIn(ExperimentalCoroutinesApi::class)
inline fun <reified T, R> combineResourceTransform(
    isIgnoreError: Boolean,
    vararg flows: Flow<Resource<T>>,
    crossinline transform: suspend (Array<T>) -> R
): Flow<Resource<R>> {
    // With no sources nothing is combined, so a single Success with null data is emitted and no
    // Loading comes first.
    if (flows.isEmpty()) {
        return flowOf(Resource.Success(null as R))
    }
    // This flag is shared by every collection of the returned flow and is cleared when a
    // collection starts.
    var isAbort = false
    // combineTransform emits nothing until every source has emitted at least once, then emits a
    // fresh list of the latest values whenever any source emits.
    return combineTransform(flows.toList()) { emit(it.toList()) }
        .flatMapLatest { list ->
            flow {
                // flatMapLatest cancels a transform still suspended on an older list when a newer
                // list arrives, so a stale result is never emitted.
                when {
                    //任一请求仍在加载中
                    list.any { it is Resource.Loading } -> emit(Resource.Loading)
                    //不忽略错误时，直接下发第一个错误
                    !isIgnoreError && list.any { it is Resource.Error } ->
                        emit(list.first { it is Resource.Error } as Resource<R>)
                    else -> {
                        //出错的请求以 null 占位，保持参数位置不变
                        val data = list.map { (it as? Resource.Success<T>)?.data as T }.toTypedArray()
                        // An exception thrown by transform is not handled here but reaches catch
                        // below. Example with isIgnoreError true and [Success(a), Error,
                        // Success(c)]: transform receives [a, null, c].
                        emit(Resource.Success(transform(data)))
                    }
                }
            }
        }
        .onStart {
            // The reset lets a new collection run after an earlier one stopped on an Error;
            // without it the first item after the initial Loading would end the flow.
            isAbort = false
            // Collectors see Loading at once, even before every source has emitted.
            emit(Resource.Loading)
        }
        .catch {
            // catch sits above takeWhile, so an exception from a source or from transform becomes
            // an Error that passes through the same stop rule; the upstream is finished after it.
            emit(Resource.Error(exception = it))
        }
        .takeWhile {
            //不忽略错误时，下发第一个错误后结束
            if (isIgnoreError) {
                // Errors are ignored, so every item is passed and the flow ends only when all
                // sources complete.
                true
            } else {
                // keep is read before isAbort is set, so the Error itself still reaches the
                // collector and only the item after it is dropped.
                val keep = !isAbort
                if (it is Resource.Error) {
                    isAbort = true
                }
                // Example: Loading, Error, Success gives keep true, true, false, so collection
                // stops at the Success and the sources are cancelled.
                keep
            }
        }
}

/**
 * 多请求异步发起，待所有结果成功返回时，执行其方法体。
 */
fun <T1, T2, R> Flow<Resource<T1>>.combineResource(
    flow2: Flow<Resource<T2>>,
    isIgnoreError: Boolean = false,
    transform: suspend (t1: T1, t2: T2) -> R
): Flow<Resource<R>> =
    combineResourceTransform(isIgnoreError, this, flow2) { t ->
        transform(t[0] as T1, t[1] as T2)
    }

/**
 * 多请求异步发起，待所有结果成功返回时，执行其方法体。
 */
fun <T1, T2, T3, R> Flow<Resource<T1>>.combineResource(
    flow2: Flow<Resource<T2>>,
    flow3: Flow<Resource<T3>>,
    isIgnoreError: Boolean = false,
    transform: suspend (t1: T1, t2: T2, t3: T3) -> R
): Flow<Resource<R>> =
    combineResourceTransform(isIgnoreError, this, flow2, flow3) { t ->
        transform(t[0] as T1, t[1] as T2, t[2] as T3)
    }

/**
 * 多请求异步发起，待所有结果成功返回时，执行其方法体。
 */
fun <T1, T2, T3, T4, R> Flow<Resource<T1>>.combineResource(
    flow2: Flow<Resource<T2>>,
    flow3: Flow<Resource<T3>>,
    flow4: Flow<Resource<T4>>,
    isIgnoreError: Boolean = false,
    transform: suspend (t1: T1, t2: T2, t3: T3, t4: T4) -> R
): Flow<Resource<R>> =
    combineResourceTransform(isIgnoreError, this, flow2, flow3, flow4) { t ->
        transform(t[0] as T1, t[1] as T2, t[2] as T3, t[3] as T4)
    }

/**
 * 对五个异步数据流进行合并，返回一个新的Flow
 */
fun <T1, T2, T3, T4, T5, R> Flow<Resource<T1>>.combineResource(
    flow2: Flow<Resource<T2>>,
    flow3: Flow<Resource<T3>>,
    flow4: Flow<Resource<T4>>,
    flow5: Flow<Resource<T5>>,
    isIgnoreError: Boolean = false,
    transform: suspend (t1: T1, t2: T2, t3: T3, t4: T4, t5: T5) -> R
): Flow<Resource<R>> =
    combineResourceTransform(isIgnoreError, this, flow2, flow3, flow4, flow5) { t ->
        transform(t[0] as T1, t[1] as T2, t[2] as T3, t[3] as T4, t[4] as T5)
    }

/**
 * 对六个异步数据流进行合并，返回一个新的Flow
 */
fun <T1, T2, T3, T4, T5, T6, R> Flow<Resource<T1>>.combineResource(
    flow2: Flow<Resource<T2>>,
    flow3: Flow<Resource<T3>>,
    flow4: Flow<Resource<T4>>,
    flow5: Flow<Resource<T5>>,
    flow6: Flow<Resource<T6>>,
    isIgnoreError: Boolean = false,
    transform: suspend (t1: T1, t2: T2, t3: T3, t4: T4, t5: T5, t6: T6) -> R
): Flow<Resource<R>> =
    combineResourceTransform(isIgnoreError, this, flow2, flow3, flow4, flow5, flow6) { t ->
        transform(t[0] as T1, t[1] as T2, t[2] as T3, t[3] as T4, t[4] as T5, t[5] as T6)
    }

/**
 * 对七个异步数据流进行合并，返回一个新的Flow
 */
fun <T1, T2, T3, T4, T5, T6, T7, R> Flow<Resource<T1>>.combineResource(
    flow2: Flow<Resource<T2>>,
    flow3: Flow<Resource<T3>>,
    flow4: Flow<Resource<T4>>,
    flow5: Flow<Resource<T5>>,
    flow6: Flow<Resource<T6>>,
    flow7: Flow<Resource<T7>>,
    isIgnoreError: Boolean = false,
    transform: suspend (
        t1: T1,
        t2: T2,
        t3: T3,
        t4: T4,
        t5: T5,
        t6: T6,
        t7: T7
    ) -> R
): Flow<Resource<R>> =
    combineResourceTransform(
        isIgnoreError,
        this,
        flow2,
        flow3,
        flow4,
        flow5,
        flow6,
        flow7
    ) { t ->
        transform(
            t[0] as T1, t[1] as T2, t[2] as T3,
            t[3] as T4, t[4] as T5, t[5] as T6,
            t[6] as T7
        )
    }

/**
 * 对八个异步数据流进行合并，返回一个新的Flow
 */
fun <T1, T2, T3, T4, T5, T6, T7, T8, R> Flow<Resource<T1>>.combineResource(
    flow2: Flow<Resource<T2>>,
    flow3: Flow<Resource<T3>>,
    flow4: Flow<Resource<T4>>,
    flow5: Flow<Resource<T5>>,
    flow6: Flow<Resource<T6>>,
    flow7: Flow<Resource<T7>>,
    flow8: Flow<Resource<T8>>,
    isIgnoreError: Boolean = false,
    transform: suspend (
        t1: T1,
        t2: T2,
        t3: T3,
        t4: T4,
        t5: T5,
        t6: T6,
        t7: T7,
        t8: T8
    ) -> R
): Flow<Resource<R>> =
    combineResourceTransform(
        isIgnoreError,
        this,
        flow2,
        flow3,
        flow4,
        flow5,
        flow6,
        flow7,
        flow8
    ) { t ->
        transform(
            t[0] as T1, t[1] as T2, t[2] as T3,
            t[3] as T4, t[4] as T5, t[5] as T6,
            t[6] as T7, t[7] as T8
        )
    }
