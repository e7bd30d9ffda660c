/*
 * Extension operators that convert the payloads of coroutine flows of Resource values while
 * keeping their Loading, Error or Success state. mapResource does the core work: it maps each
 * emission, turns an upstream exception into an Error, and runs upstream work on the given
 * dispatcher. mapNetResource builds on it and also converts the data carried by errors.
 * mapBaseDataResource unwraps a BaseEntity envelope and picks success or error from isOK().
 * mapBaseData strips the envelope without any status check.
 */
package com.daltato.scafold.ktx

import com.daltato.data.net.daltato.BaseData
import com.daltato.data.protocol.BaseEntity
import com.daltato.data.protocol.Resource
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map

/**
 * When errorTransform is null, Error values pass through unchanged.
 */
fun <T, R> Flow<Resource<T>>.mapResource(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    errorTransform: (suspend (Resource.Error) -> Resource<R>)? = null,
    successTransform: suspend (T?) -> R?
): Flow<Resource<R>> {
    return this.map { resource ->
        when (resource) {
            is Resource.Loading -> Resource.Loading
            is Resource.Error -> errorTransform?.invoke(resource) ?: resource
            is Resource.Success -> Resource.Success(
                successTransform(
                    resource.data
                ) as R, resource.notifyMsg, resource.baseData
            )
        }
    }.catch {
        // catch only sees exceptions from upstream and from the map stage above it, not from
        // downstream collectors.
        it.printStackTrace()
        // After this Error is emitted, the flow completes.
        emit(Resource.Error(exception = it))
    }.flowOn(dispatcher)
}

fun <T, R> Flow<Resource<T>>.mapNetResource(
    dispatcher: CoroutineDispatcher = Dispatchers.IO,
    transform: suspend (T?) -> R?
): Flow<Resource<R>> {
    // Errors keep their code, message, exception and baseData, and their data goes through the
    // same transform as success data.
    return mapResource(
        dispatcher,
        errorTransform = {
            Resource.Error(
                it.errorCode,
                it.errorMsg,
                it.exception,
                transform(it.data as T?),
                it.baseData
            )

        },
        successTransform = transform

    )
}

fun <T, R : BaseEntity<T>> Flow<Resource<R>>.mapBaseDataResource(): Flow<Resource<T>> {
    return this.map { resource ->
        when (resource) {
            is Resource.Loading -> Resource.Loading
            is Resource.Error -> {
                resource
            }
            is Resource.Success -> {
                // A null entity becomes an Error with no code or message.
                resource.data?.let { baseEntity ->
                    if (baseEntity.isOK()) {
                        Resource.Success(
                            baseEntity.data,
                            baseEntity.msg,
                            baseEntity.data as? BaseData
                        )
                    } else {
                        // A non-OK envelope becomes an Error that still carries its data.
                        Resource.Error(
                            baseEntity.code,
                            baseEntity.msg,
                            data = baseEntity.data,
                            baseData = baseEntity.data as? BaseData
                        )
                    }
                } ?: Resource.Error(data = resource.data)
            }
        }
    }

}

fun <T, R : BaseEntity<T>> Flow<R>.mapBaseData(): Flow<T> {
    return this.map {
        it.data
    }
}
