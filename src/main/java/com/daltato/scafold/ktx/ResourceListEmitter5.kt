/*
 * Casts each value to a resource before emitting the list, so a null or non-resource element
 * throws.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<List<Resource<Any?>>>.emitResourceList5(values: Array<Any?>) {
    return emit(values.map { it as Resource<Any?> })
}
