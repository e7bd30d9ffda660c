package com.jz.basic.recyclerview.viewholder

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding

/** A RecyclerView holder over one item's view binding. */
open class ViewBindingHolder<VB : ViewBinding>(val viewBinding: VB) : RecyclerView.ViewHolder(viewBinding.root) {

    companion object {
        /** Inflates the item with a binding's inflate(inflater, parent, false), e.g. `XBinding::inflate`. */
        @JvmStatic
        fun <VB : ViewBinding> create(
            parent: ViewGroup,
            inflate: (LayoutInflater, ViewGroup, Boolean) -> VB
        ): ViewBindingHolder<VB> = ViewBindingHolder(inflate(LayoutInflater.from(parent.context), parent, false))
    }
}
