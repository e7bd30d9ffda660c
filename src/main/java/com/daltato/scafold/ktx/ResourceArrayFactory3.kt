/*
 * Allocates a null-filled resource array with one slot per flow.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.Flow

internal fun resourceArrayFactory3(flowArray: Array<Flow<*>>): Array<Resource<Any?>?> {
    return arrayOfNulls(flowArray.size)
}
