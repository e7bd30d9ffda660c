/*
 * Emits the values as a list of resources through one unchecked cast, without checking elements.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

@Suppress("UNCHECKED_CAST")
internal suspend fun FlowCollector<List<Resource<Any?>>>.emitResourceList3(values: Array<Any?>) {
    return emit(values.toList() as List<Resource<Any?>>)
}
