package com.torlanex.messageimpl.adapter

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.databinding.MessageItemResumeBinding
import com.torlanex.messageimpl.bean.WorkCardUrlBean
import com.jz.scaffold.adapter.CommonViewBindingAdapter

/** The worker's resume files in the chooser; the picked one's switch is on. */
class MessageResumeAdapter : CommonViewBindingAdapter<WorkCardUrlBean, MessageItemResumeBinding>() {

    override fun handleViewData(holder: ViewBindingHolder<MessageItemResumeBinding>, itemData: WorkCardUrlBean) {
        holder.viewBinding.tvTitle.text = itemData.name
        holder.viewBinding.switchViewItem.setOpened(itemData.isSelected == true)
    }
}
