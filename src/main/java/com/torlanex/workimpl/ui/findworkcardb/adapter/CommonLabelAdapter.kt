package com.torlanex.workimpl.ui.findworkcardb.adapter

import com.torlanex.workimpl.bean.findworkcard.ProficiencyBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemCommonLabelBinding

/** The worker card's label choices (proficiency, member kind) as tags; a checked one is marked. */
class CommonLabelAdapter : CommonViewBindingAdapter<ProficiencyBean, WorkItemCommonLabelBinding>() {

    /** The choices shown; the page changes their checks and then notifies. */
    val dataList: MutableList<ProficiencyBean> get() = data

    override fun handleViewData(holder: ViewBindingHolder<WorkItemCommonLabelBinding>, itemData: ProficiencyBean) {
        holder.viewBinding.tvLabel.text = itemData.name.orEmpty()
        holder.viewBinding.tvLabel.isSelected = itemData.check
    }
}
