/*
 * Reduces a list of resource states to one success built by a two-argument transform, or re-emits
 * the first error when errors are not ignored.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

internal suspend fun FlowCollector<Resource<Any?>>.combineTwoResources(
    resources: List<Resource<Any?>>,
    isIgnoreError: Boolean,
    transform: suspend (
        Any?, Any?
    ) -> Any?
) {
    val data = mutableListOf<Any?>()
    for (res in resources) {
        when (res) {
            is Resource.Error -> {
                if (isIgnoreError) {
                    // The null keeps the error's slot counted, so the size check below still
                    // passes.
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

    val arr = data.toTypedArray()
    // A single resource leaves the second argument null, and a third resource is never passed.
    val newValue = transform(
        arr.getOrNull(0),
        arr.getOrNull(1)
    )
    return emit(Resource.Success(newValue))
}
