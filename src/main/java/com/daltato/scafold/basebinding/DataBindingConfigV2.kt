package com.daltato.scafold.basebinding

import android.util.SparseArray
import androidx.lifecycle.ViewModel

/**
 * What a page binds: its data binding layout, the BR id under which [stateViewModel] is set
 * (0 when the layout has no ViewModel variable) and further variables by BR id.
 */
class DataBindingConfigV2 @JvmOverloads constructor(
    private val layout: Int,
    private val vmVariableId: Int = 0,
    private val stateViewModel: ViewModel? = null
) {

    private val bindingParams = SparseArray<Any>()

    fun getLayout(): Int = layout

    fun getVmVariableId(): Int = vmVariableId

    fun getStateViewModel(): ViewModel? = stateViewModel

    fun getBindingParams(): SparseArray<Any> = bindingParams

    /** A second value under the same id replaces the first. */
    fun addBindingParam(variableId: Int, obj: Any): DataBindingConfigV2 {
        bindingParams.put(variableId, obj)
        return this
    }
}
