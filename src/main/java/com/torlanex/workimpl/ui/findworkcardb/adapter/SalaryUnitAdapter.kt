package com.torlanex.workimpl.ui.findworkcardb.adapter

import com.torlanex.workimpl.bean.findworkcard.SalaryUnitBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemCommonLabelBinding

/** The expected salary's units (元/天, 元/月 …) as tags; the checked one is marked. */
class SalaryUnitAdapter : CommonViewBindingAdapter<SalaryUnitBean, WorkItemCommonLabelBinding>() {

    /** The units shown; the popup changes their checks and then notifies. */
    val dataList: MutableList<SalaryUnitBean> get() = data

    override fun handleViewData(holder: ViewBindingHolder<WorkItemCommonLabelBinding>, itemData: SalaryUnitBean) {
        holder.viewBinding.tvLabel.text = itemData.unit.orEmpty()
        holder.viewBinding.tvLabel.isSelected = itemData.check
    }
}
