package com.torlanex.workimpl.ui.findwork.adapter

import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemCommonLabelBinding

/**
 * The part-time guide card's work types as tags, the picked ones (by id) marked; an option
 * without an id is the "more" entry.
 */
class PartTimeSelectGuideAdapter : CommonViewBindingAdapter<WorkTypeDto, WorkItemCommonLabelBinding>() {

    private val selectedIds = HashSet<Long>()

    fun submitList(list: List<WorkTypeDto>?) = setNewDataList(list)

    fun resetSelected(selected: List<WorkTypeDto>?) {
        selectedIds.clear()
        selected?.mapNotNullTo(selectedIds) { it.id }
        notifyDataSetChanged()
    }

    fun getItemSafely(position: Int): WorkTypeDto? = getItemOrNull(position)

    override fun handleViewData(holder: ViewBindingHolder<WorkItemCommonLabelBinding>, itemData: WorkTypeDto) {
        holder.viewBinding.tvLabel.text = itemData.name ?: "更多"
        holder.viewBinding.tvLabel.isSelected = itemData.id != null && itemData.id in selectedIds
    }
}
