/*
 * Lists the extra day options inside the select-day bottom sheet. It only draws each option and
 * forwards taps; whoever sets onItemClickListener decides what a tap means.
 */
package com.torlanex.workimpl.ui.sticky.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkUrgentDayItemBinding

class UrgentSelectDayMoreAdapter(dataList: List<UrgentSelectDayBean>)
    : CommonViewBindingAdapter<UrgentSelectDayBean, WorkUrgentDayItemBinding>(dataList) {

    /**
     * Gets the tapped bean itself from the data list. Nothing happens on tap while this is null.
     */
    var onItemClickListener: ((UrgentSelectDayBean) -> Unit)? = null

    override fun handleViewData(holder: ViewBindingHolder<WorkUrgentDayItemBinding>, itemData: UrgentSelectDayBean) {
        holder.viewBinding.tvTagText.text = itemData.name
        // The check flags are set by the owning dialog before this adapter is created, so a
        // matching option shows as selected from the start.
        holder.viewBinding.tvTagText.isSelected= itemData.check
        holder.itemView.setOnClickListener{
            Tracker.onClick(it)
            onItemClickListener?.run { this(itemData) }
        }
    }

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<WorkUrgentDayItemBinding> {
        // Uses the same reflective inflate as UrgentSelectDayAdapter, with attachToRoot false.
        return ViewBindingHolder(WorkUrgentDayItemBinding::class.java
                .getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(WorkUrgentDayItemBinding::class.java, LayoutInflater.from(parent.context), parent, false) as WorkUrgentDayItemBinding)
    }
}
