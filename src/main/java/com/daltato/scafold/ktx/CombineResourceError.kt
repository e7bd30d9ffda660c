/*
 * Prints a combine failure's stack trace, then emits it downstream as a Resource.Error.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

/**
 * 合并结果处理
 *
 * @param e 错误
 */
internal suspend fun FlowCollector<Resource<Any?>>.emitCombineError(e: Throwable) {
    e.printStackTrace()
    emit(Resource.Error(exception = e))
}
