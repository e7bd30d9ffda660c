package com.torlanex.workimpl.widget.sortfilter

import androidx.core.content.ContextCompat
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemSortFilterBinding
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean

/** The sort options of the sort panel and popup: the picked one in the primary colour. */
class SortFilterAdapter : CommonViewBindingAdapter<SortFilterBean, WorkItemSortFilterBinding>() {

    val dataList: MutableList<SortFilterBean> get() = data

    override fun handleViewData(holder: ViewBindingHolder<WorkItemSortFilterBinding>, itemData: SortFilterBean) {
        val name = holder.viewBinding.tvSortName
        name.text = itemData.name
        name.setTextColor(ContextCompat.getColor(name.context, if (itemData.isSelected) R.color.scaffold_primary else R.color.scaffold_color_333333))
    }
}
