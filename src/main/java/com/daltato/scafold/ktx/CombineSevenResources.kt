/*
 * Merges a list of Resource values into one emitted Resource by passing each Success payload, in
 * list order, to a seven-argument transform; an Error is either emitted and ends the call or
 * becomes a null argument.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Resource] 7个数据源 合并
 */
internal class CombineSevenResources<T1, T2, T3, T4, T5, T6, T7, R>(
    private val resources: List<Resource<*>>,
    private val isIgnoreError: Boolean,
    private val transform: suspend (
        a: T1?,
        b: T2?,
        c: T3?,
        d: T4?,
        e: T5?,
        f: T6?,
        g: T7?
    ) -> R
) {
    suspend fun invoke(collector: FlowCollector<Resource<R>>) {
        val dataList = mutableListOf<Any?>()
        resources.forEach { resource ->
            when (resource) {
                is Resource.Error -> {
                    // Without isIgnoreError, the first Error is re-emitted unchanged and later
                    // resources are never inspected.
                    if (isIgnoreError) {
                        dataList.add(null)
                    } else {
                        collector.emit(resource)
                        return
                    }
                }
                is Resource.Success<*> -> dataList.add(resource.data)
                else -> Unit
            }
        }
        // Resources that are neither Error nor Success add no entry, so even one such item means
        // nothing is emitted.
        if (dataList.size != resources.size) return
        val values = dataList.toTypedArray()
        // getOrNull pads with null when there are fewer than seven resources; any beyond seven are
        // ignored.
        val mapValue: R = transform(
            values.getOrNull(0) as? T1,
            values.getOrNull(1) as? T2,
            values.getOrNull(2) as? T3,
            values.getOrNull(3) as? T4,
            values.getOrNull(4) as? T5,
            values.getOrNull(5) as? T6,
            values.getOrNull(6) as? T7,
        )
        collector.emit(Resource.Success(data = mapValue))
    }

}
