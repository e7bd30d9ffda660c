package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

@JvmName("combineNineResourcesListEmitter")
internal suspend fun <T1, T2, T3, T4, T5, T6, T7,T8,T9> FlowCollector<List<Resource<*>?>>.combineNineResourcesListEmitter(
    values: Array<Resource<*>?>
) {
    // toList copies, so later writes to values leave the emitted list unchanged.
    emit(values.toList())
}
