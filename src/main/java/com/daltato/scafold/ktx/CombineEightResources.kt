/*
 * Merges up to eight resource states into one emitted resource: the first error is re-emitted
 * unless errors are ignored, any other non-success state suppresses emission, and otherwise the
 * payloads in list order feed an eight-argument transform.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<Any?>>.combineEightResources(
    resources: List<Resource<Any?>>,
    isIgnoreError: Boolean,
    transform: suspend (
        Any?, Any?, Any?, Any?,
        Any?, Any?, Any?, Any?
    ) -> Any?
) {
    val data = mutableListOf<Any?>()
    for (res in resources) {
        when (res) {
            is Resource.Error -> {
                if (isIgnoreError) {
                    data.add(null)
                } else {
                    return emit(res)
                }
            }
            is Resource.Success -> data.add(res.data)
            else -> Unit
        }
    }

    // Some resource has neither succeeded nor failed yet
    if (data.size != resources.size) return

    // getOrNull pads missing positions with null, so five resources leave arguments six to eight
    // null, and entries past the eighth are ignored.
    val arr = data.toTypedArray()
    val newValue = transform(
        arr.getOrNull(0),
        arr.getOrNull(1),
        arr.getOrNull(2),
        arr.getOrNull(3),
        arr.getOrNull(4),
        arr.getOrNull(5),
        arr.getOrNull(6),
        arr.getOrNull(7)
    )
    return emit(Resource.Success(newValue))
}
