package com.torlanex.workimpl.adapter

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemDetailRiskTipsBinding

/** The publisher's risk tips on a recruitment's detail, one line each. */
class WorkDetailRiskTipsAdapter : CommonViewBindingAdapter<String, WorkItemDetailRiskTipsBinding>() {
    override fun handleViewData(holder: ViewBindingHolder<WorkItemDetailRiskTipsBinding>, itemData: String) {
        holder.viewBinding.root.text = itemData
    }
}
