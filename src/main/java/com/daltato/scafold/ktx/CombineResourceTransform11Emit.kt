/*
 * Emits the current Resource array to the collector as a List copy made by toList.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

internal class CombineResourceTransform11Emit {
    suspend operator fun invoke(
        collector: FlowCollector<List<Resource<*>?>>,
        values: Array<Resource<*>?>
    ) {
        collector.emit(values.toList())
    }
}
