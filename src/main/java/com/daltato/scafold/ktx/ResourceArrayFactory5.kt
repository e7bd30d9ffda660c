/*
 * Returns an all-null resource array the same length as flowArray.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.Flow

internal fun resourceArrayFactory5(flowArray: Array<Flow<*>>): Array<Resource<Any?>?> {
    return arrayOfNulls(flowArray.size)
}
