/*
 * Returns a lambda that allocates a new all-null Resource array as long as flowArray on each call.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.Flow

@Suppress("UNCHECKED_CAST")
@JvmName("combineSevenResourcesArrayFactory")
internal fun <T1, T2, T3, T4, T5, T6, T7> combineSevenResourcesArrayFactory(
    flowArray: Array<Flow<*>>
) = { arrayOfNulls<Resource<*>?>(flowArray.size) }
