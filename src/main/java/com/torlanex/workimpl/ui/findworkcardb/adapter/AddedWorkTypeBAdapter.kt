package com.torlanex.workimpl.ui.findworkcardb.adapter

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.ui.findworkcard.adapter.FindWorkCardWorkTypeAdapter
import com.jz.workimpl.databinding.WorkItemFindWorkCardWorkTypeBinding

/** The card's picked work types on the optimized card page, by name (the page changes them through its selector). */
class AddedWorkTypeBAdapter : FindWorkCardWorkTypeAdapter() {
    override fun handleViewData(holder: ViewBindingHolder<WorkItemFindWorkCardWorkTypeBinding>, itemData: WorkTypeDto) {
        holder.viewBinding.tvWorkTypeName.text = itemData.name.orEmpty()
    }
}
