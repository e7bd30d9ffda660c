package com.torlanex.workimpl.ui.findworkcard.adapter

import android.content.Context
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.StringUtils
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemFindWorkCardWorkTypeBinding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** The worker card's work types as rows (name, and what the row's right side offers). */
abstract class FindWorkCardWorkTypeAdapter : CommonViewBindingAdapter<WorkTypeDto, WorkItemFindWorkCardWorkTypeBinding>() {
    /** The rows shown; the page removes from it and then notifies. */
    val dataList: MutableList<WorkTypeDto> get() = data
}

/** The picked work types: a tap on a row takes it away ("✕"). */
class AddedWorkTypeAdapter : FindWorkCardWorkTypeAdapter() {
    override fun handleViewData(holder: ViewBindingHolder<WorkItemFindWorkCardWorkTypeBinding>, itemData: WorkTypeDto) {
        holder.viewBinding.tvWorkTypeName.text = itemData.name.orEmpty()
        holder.viewBinding.tvItemAddWorkType.text = "✕"
    }
}

/** The hot work types: a tap on a row picks it. */
class HotWorkTypeAdapter : FindWorkCardWorkTypeAdapter() {
    override fun handleViewData(holder: ViewBindingHolder<WorkItemFindWorkCardWorkTypeBinding>, itemData: WorkTypeDto) {
        holder.viewBinding.tvWorkTypeName.text = itemData.name.orEmpty()
        holder.viewBinding.tvItemAddWorkType.setText(R.string.work_find_work_card_add)
    }
}

/** Work types found by the keyword (marked in the name); "添加" picks one, a picked one shows "已添加" and takes no tap. */
class SearchResultWorkTypeAdapter(private val context: Context) : FindWorkCardWorkTypeAdapter() {
    var keyword: String = ""
    var selectedWorkTypeIdList: List<Long> = emptyList()

    /** Marks the row at [position] picked. */
    fun addSelectedWorkTypeId(position: Int, id: Long?) {
        id ?: return
        selectedWorkTypeIdList = selectedWorkTypeIdList + id
        notifyItemChanged(position + headerLayoutCount)
    }

    override fun handleViewData(holder: ViewBindingHolder<WorkItemFindWorkCardWorkTypeBinding>, itemData: WorkTypeDto) {
        holder.viewBinding.tvWorkTypeName.text =
            StringUtils.setSpanColorStr(context, itemData.name, keyword, context.getColor(R.color.scaffold_primary))
        val picked = itemData.id in selectedWorkTypeIdList
        holder.viewBinding.tvItemAddWorkType.isEnabled = !picked
        holder.viewBinding.tvItemAddWorkType.setText(if (picked) R.string.work_find_work_card_added else R.string.work_find_work_card_add)
    }
}
