package com.torlanex.jlongg.databinding

import android.view.View
import androidx.databinding.DataBindingComponent
import androidx.databinding.ViewDataBinding

/**
 * A data binding for R.layout.app_activity_main, shaped as the data binding compiler writes one,
 * that records the variables it is given (BindViewMangerV2Test).
 */
class AppActivityMainBindingImpl(component: DataBindingComponent?, root: View) :
    ViewDataBinding(component, root, 0) {

    val variables = mutableListOf<Pair<Int, Any?>>()

    override fun setVariable(variableId: Int, value: Any?): Boolean {
        variables += variableId to value
        return true
    }

    override fun onFieldChange(localFieldId: Int, `object`: Any?, fieldId: Int) = false
    override fun executeBindings() {}
    override fun invalidateAll() {}
    override fun hasPendingBindings() = false
}
