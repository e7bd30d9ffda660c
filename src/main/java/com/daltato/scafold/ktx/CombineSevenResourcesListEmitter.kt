package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

@JvmName("combineSevenResourcesListEmitter")
internal suspend fun <T1, T2, T3, T4, T5, T6, T7> FlowCollector<List<Resource<*>?>>.combineSevenResourcesListEmitter(
    values: Array<Resource<*>?>
) {
    // toList copies, so later writes to values leave the emitted list unchanged.
    emit(values.toList())
}
