package com.daltato.scafold.ktx

import com.daltato.data.protocol.BaseEntity
import com.daltato.data.protocol.Resource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn

/**
 *@Description:
 * mapFilterSuccess 恒定success或输入类型 ，尽量在产品基层使用 其他情况使用 filterSuccess或者mapFilterComplete
 * mapFilterComplete
 *
 */
@Suppress("NAME_SHADOWING")
inline fun <T, R> Flow<Resource<T>>.mapFilterSuccess(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    crossinline successTransform: suspend (data: T) -> R,
): Flow<R?> {
    // flatMapLatest cancels a transform still running when a newer resource arrives, so only the
    // latest resource's result is emitted.
    return flatMapLatest { resource ->
        flow<R?> {
            // Only successful resources are mapped; everything else is dropped
            if (resource is Resource.Success) {
                emit(successTransform(resource.data))
            }
        }
    }.catch {
        // A failure upstream or in the transform ends the flow after one null, so collectors must
        // treat null as terminal, not as data.
        it.printStackTrace()
        emit(null)
    }.flowOn(dispatcher)
}

inline fun <T> Flow<Resource<T>>.mapFilterComplete(): Flow<T?> {
    // Errors map to null, as the default errorTransFrom does (passed here because the compiler
    // cannot inline a suspend default lambda), and success data passes through unchanged.
    return mapFilterComplete<T, T>(errorTransFrom = { null }, successTransform = { it })
}

/**
 * Resource转换 主要用于Error,Succes 的转换 通常 用作 转状态 使用 一般merge stateFlow
 * 其中一般用于状态转换 eg: Resource.Success=LOAD_SUCCESS
 *  */
@Suppress("NAME_SHADOWING")
inline fun <T, R> Flow<Resource<T>>.mapFilterComplete(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    crossinline errorTransFrom: suspend (it: Resource.Error) -> R? = { null },
    crossinline successTransform: suspend (data: T) -> R?,
): Flow<R?> {
    return flatMapLatest { resource ->
        flow<R?> {
            // Loading states are skipped; success and error are both mapped
            when (resource) {
                is Resource.Success -> emit(successTransform(resource.data))
                is Resource.Error -> emit(errorTransFrom(resource))
                else -> {}
            }
        }
    }.catch {
        it.printStackTrace()
        emit(null)
    }.flowOn(dispatcher)
}


inline fun <T> Flow<Resource<T>>.filterNotLoading(): Flow<Resource<T>> {
    return filter {
        it !is Resource.Loading
    }
}

inline fun <T> Flow<Resource<T>>.filterSuccess(): Flow<Resource<T>> {
    return filter {
        it is Resource.Success
    }
}
inline fun <T> Flow<Resource<T>>.filterNotError(): Flow<Resource<T>> {
    return filter {
        it !is Resource.Error
    }
}

inline fun <T, R : BaseEntity<T>> Flow<R?>.mapFilterOk(): Flow<T?> {
    // Null entities and entities whose isOK() is false emit nothing. There is no catch here, so
    // exceptions reach the collector.
    return flatMapLatest { entity ->
        flow<T?> {
            // Only entities reporting success pass their data on
            if (entity != null && entity.isOK()) {
                emit(entity.data)
            }
        }
    }
}

inline fun <T> Flow<Resource<T>>.mapFilterSuccess(): Flow<T?> {
    // Without flowOn this runs in the collector's context, and exceptions are not caught.
    return flatMapLatest { resource ->
        flow<T?> {
            if (resource is Resource.Success) {
                emit(resource.data)
            }
        }
    }

}
