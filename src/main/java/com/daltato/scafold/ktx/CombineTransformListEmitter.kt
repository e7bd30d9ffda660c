package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.FlowCollector

@JvmName("combineResourceListEmitter")
internal suspend fun <T1, T2, T3, T4> FlowCollector<List<Resource<*>?>>.combineTransformListEmitter(
    values: Array<Resource<*>?>
) {
    // toList copies, so later writes to values leave the emitted list unchanged.
    emit(values.toList())
}
