/*
 * Binds each Displayable option's text and marks the row selected when selected contains it.
 * submitSelected replaces that selection and redraws every row, while submitData swaps the options
 * without touching the selection.
 */
package com.torlanex.workimpl.adapter

import com.jz.basic.popup.Displayable
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemRangeSelectorOptionBinding
import java.util.LinkedList

/** The grid of RangeSelectorDialog: each option's text, marked while it is in [selected] (kept in the order picked). */
class RangeSelectorAdapter<T : Displayable> : CommonViewBindingAdapter<T, WorkItemRangeSelectorOptionBinding>() {
    val selected = LinkedList<T>()

    fun submitData(list: List<T>?) = setNewDataList(list)

    fun submitSelected(list: Collection<T?>?) {
        selected.clear()
        // Null entries and a null list are dropped, so a null argument clears the selection.
        list?.filterNotNull()?.let { selected.addAll(it) }
        notifyDataSetChanged()
    }

    override fun handleViewData(holder: ViewBindingHolder<WorkItemRangeSelectorOptionBinding>, itemData: T) {
        holder.viewBinding.tvText.text = itemData.text
        holder.viewBinding.root.isSelected = selected.contains(itemData)
    }
}
