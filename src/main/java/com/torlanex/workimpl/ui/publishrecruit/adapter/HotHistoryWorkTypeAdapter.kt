/*
 * Each tag's selected look is worked out only when the row is bound, from selectedIdList, so
 * changing the list alone does not redraw anything. The add and remove methods change the list and
 * then refresh the row at the given position.
 */
package com.torlanex.workimpl.ui.publishrecruit.adapter

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemHotHistoryWorkType2Binding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The work types HotHistoryWorkTypeView offers (history or hot ones), marked while their id is in [selectedIdList]. */
class HotHistoryWorkTypeAdapter : CommonViewBindingAdapter<WorkTypeDto, WorkItemHotHistoryWorkType2Binding>() {
    /**
     * Ids are added without a check, so adding the same id twice keeps two entries, and after one
     * removal the tag stays marked.
     */
    val selectedIdList = mutableListOf<Long?>()
    val dataList: List<WorkTypeDto> get() = data

    override fun handleViewData(holder: ViewBindingHolder<WorkItemHotHistoryWorkType2Binding>, itemData: WorkTypeDto) {
        holder.viewBinding.tvTagWorkType.text = itemData.name.orEmpty()
        holder.viewBinding.tvTagWorkType.isSelected = selectedIdList.contains(itemData.id)
    }

    fun addSelectedWorkTypeId(position: Int, id: Long?) {
        selectedIdList.add(id)
        notifyItemChanged(position)
    }

    fun removeSelectedWorkTypeId(position: Int, id: Long?) {
        selectedIdList.remove(id)
        notifyItemChanged(position)
    }
}
