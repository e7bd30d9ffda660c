/*
 * Gives a fresh all-null Resource array with one slot per flow in the flow array.
 */
package com.daltato.scafold.ktx

import com.daltato.data.protocol.Resource
import kotlinx.coroutines.flow.Flow

internal class CombineResourceTransform13Array(
    private val flowArray: Array<Flow<*>>
) : () -> Array<Resource<*>?> {
    override fun invoke(): Array<Resource<*>?> = arrayOfNulls(flowArray.size)
}
