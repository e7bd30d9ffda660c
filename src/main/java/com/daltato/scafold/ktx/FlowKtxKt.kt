/*
 * Flow helpers for Resource streams and signals. One helper collects Resource values into success
 * and error callbacks. Others build signal flows with a replay of one or zero, or run callbacks on
 * the Main dispatcher. The rest convert flows to shared or state flows using WhileSubscribed.
 */
@file:JvmName("FlowKtxKt")

package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.shareIn
import kotlinx.coroutines.flow.stateIn

suspend inline fun <R> Flow<Resource<out R?>>.collectResource(
    crossinline success: (it: Resource<out R?>) -> Unit,
    noinline error: ((it: Resource.Error) -> Unit)? = null
) {
    // Values that are neither Success nor Error are dropped. Errors are dropped too when no error
    // callback is given.
    collect {
        if (it is Resource.Success) {
            success(it)
        } else if (it is Resource.Error) {
            error?.invoke(it)
        }
    }
}

/**
 * With replay 1, new collectors get the last value. Extra capacity 1 with DROP_OLDEST means
 * emitters never suspend, and a slow collector loses older values instead.
 */
fun <T> signalFlow(isReplay: Boolean = true): MutableSharedFlow<T?> {
    return MutableSharedFlow(
        replay = if (isReplay) 1 else 0,
        extraBufferCapacity = 1,
        BufferOverflow.DROP_OLDEST
    )
}

inline fun <T> Flow<T?>.onMainThreadEach(crossinline block: (T?) -> Unit): Flow<T?> {
    return onEach { withContext(Dispatchers.Main) { block(it) } }
}

/**
 * Default WhileSubscribed stops the upstream when the last subscriber leaves and restarts it on
 * the next one.
 */
fun <T> Flow<T?>.signalShareIn(scope: CoroutineScope, isReplay: Boolean = true): SharedFlow<T?> {
    return shareIn(
        scope, SharingStarted.WhileSubscribed(),
        if (isReplay) 1 else 0
    )
}

fun <T> Flow<T?>.nullStateIn(scope: CoroutineScope): StateFlow<T?> {
    return stateIn(scope, null)
}

fun <T> Flow<T>.stateIn(scope: CoroutineScope, value: T): StateFlow<T> {
    return stateIn(
        scope, SharingStarted.WhileSubscribed(),
        value
    )
}


suspend inline fun <T> Flow<T>.collectLatestMainThread(crossinline action: suspend (value: T) -> Unit) {
    // collectLatest cancels the running action, including its Main-thread part, when a newer value
    // arrives.
    collectLatest { withContext(Dispatchers.Main) { action(it) } }
}
