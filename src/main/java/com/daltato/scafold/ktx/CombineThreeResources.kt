/*
 * Folds a list of resource states into one emitted resource for a three-argument transform,
 * emitting nothing until every entry is a success or an ignored error.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<Any?>>.combineThreeResources(
    resources: List<Resource<Any?>>,
    isIgnoreError: Boolean,
    transform: suspend (
        Any?, Any?, Any?
    ) -> Any?
) {
    val data = mutableListOf<Any?>()
    for (res in resources) {
        when (res) {
            is Resource.Error -> {
                if (isIgnoreError) {
                    data.add(null)
                } else {
                    // Only the first error is emitted and the loop ends there; an ignored error
                    // instead adds null so positions stay aligned.
                    return emit(res)
                }
            }
            is Resource.Success -> data.add(res.data)
            else -> Unit
        }
    }

    // Some resource has neither succeeded nor failed yet
    if (data.size != resources.size) return

    val arr = data.toTypedArray()
    val newValue = transform(
        arr.getOrNull(0),
        arr.getOrNull(1),
        arr.getOrNull(2)
    )
    return emit(Resource.Success(newValue))
}
