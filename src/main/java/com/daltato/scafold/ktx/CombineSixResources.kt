/*
 * Merges a list of Resource values into one emitted Resource by passing each Success payload, in
 * list order, to a six-argument transform; an Error is either emitted and ends the call or becomes
 * a null argument.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

/**
 * [Resource] 6个数据源 合并
 */
internal class CombineSixResources<T1, T2, T3, T4, T5, T6, R>(
    private val resources: List<Resource<*>>,
    private val isIgnoreError: Boolean,
    private val transform: suspend (
        a: T1?,
        b: T2?,
        c: T3?,
        d: T4?,
        e: T5?,
        f: T6?,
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
        // Resources that are neither Error nor Success add no entry, so one such item suppresses
        // any emission.
        if (dataList.size != resources.size) return
        val values = dataList.toTypedArray()
        // getOrNull pads with null when there are fewer than six resources; extra ones are
        // ignored.
        val mapValue: R = transform(
            values.getOrNull(0) as? T1,
            values.getOrNull(1) as? T2,
            values.getOrNull(2) as? T3,
            values.getOrNull(3) as? T4,
            values.getOrNull(4) as? T5,
            values.getOrNull(5) as? T6,
        )
        collector.emit(Resource.Success(data = mapValue))
    }

}
