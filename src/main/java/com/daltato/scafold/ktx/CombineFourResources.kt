/*
 * Combines a list of Resources into one emission: successes, or nulls for ignored errors, feed
 * four positional transform arguments, whose result is emitted as Success. An unignored Error is
 * emitted as is and ends the call.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
@JvmName("combineFourResources")
internal suspend inline fun <R> FlowCollector<Resource<R>>.combineFourResources(
    resources: List<Resource<*>>,
    isIgnoreError: Boolean,
    crossinline transform: suspend (
        Any?,
        Any?,
        Any?,
        Any?
    ) -> R
) {
    val array = ArrayList<Any?>()
    for (resource in resources) {
        when (resource) {
            is Resource.Error -> {
                if (isIgnoreError) {
                    // 继续添加null
                    array.add(null)
                } else {
                    emit(resource)
                    return
                }
            }

            is Resource.Success -> {
                array.add(resource.data)
            }

            else -> Unit
        }
    }
    // A list of three Successes passes, and getOrNull(3) supplies null for the fourth argument;
    // elements past the fourth never reach transform.
    if (array.size == resources.size) {
        val arrayData = array.toTypedArray()
        emit(
            Resource.Success(
                data = transform(
                    arrayData.getOrNull(0),
                    arrayData.getOrNull(1),
                    arrayData.getOrNull(2),
                    arrayData.getOrNull(3),
                )
            )
        )
    }
}
