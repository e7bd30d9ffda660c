/*
 * Shows each cancellation reason as a checkbox row and writes the user's choice back into the
 * bound CancellationReasonBean, so the item list itself holds which reasons are selected.
 * onCreateViewBindingHolder inflates rows reflectively and handleViewData fills them on every
 * bind.
 */
package com.torlanex.userimpl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.torlanex.userimpl.bean.CancellationReasonBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemUnsubscribeReasonDetailBinding

internal class AccountUnsubscribeReasonDetailAdapter : CommonViewBindingAdapter<CancellationReasonBean, UserItemUnsubscribeReasonDetailBinding>(){

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<UserItemUnsubscribeReasonDetailBinding> {
        // Inflates the binding through its static inflate method
        return ViewBindingHolder(
            UserItemUnsubscribeReasonDetailBinding::class.java
                .getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(UserItemUnsubscribeReasonDetailBinding::class.java, LayoutInflater.from(parent.context), parent, false) as UserItemUnsubscribeReasonDetailBinding
        )
    }

    override fun handleViewData(holder: ViewBindingHolder<UserItemUnsubscribeReasonDetailBinding>, itemData: CancellationReasonBean) {
        holder.viewBinding.cbReason.text = itemData.name
        // Clear the old listener before setting isChecked. A recycled row still holds the previous
        // item's listener, which would otherwise copy this item's state into that earlier bean.
        holder.viewBinding.cbReason.setOnCheckedChangeListener(null)
        holder.viewBinding.cbReason.isChecked = itemData.isCheck
        // Each toggle updates only this row's bean, so reading isCheck across the list gives the
        // current selection.
        holder.viewBinding.cbReason.setOnCheckedChangeListener { _, isChecked ->
            itemData.isCheck = isChecked
        }
    }
}
