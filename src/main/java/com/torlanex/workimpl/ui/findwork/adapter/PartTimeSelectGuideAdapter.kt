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

/**
 * The guide card's tag grid spacing, in the form its list names it: [leftRightWidth] px between
 * columns, [lineSpacing] px between rows, [topHeight]/[bottomHeight] px above the first row and
 * below the last.
 */
@Suppress("FunctionName")
internal fun SimpleSpaceDecoration(topHeight: Int, bottomHeight: Int, leftRightWidth: Int, lineSpacing: Int) =
    object : androidx.recyclerview.widget.RecyclerView.ItemDecoration() {
        override fun getItemOffsets(
            outRect: android.graphics.Rect, view: android.view.View,
            parent: androidx.recyclerview.widget.RecyclerView, state: androidx.recyclerview.widget.RecyclerView.State,
        ) {
            val position = parent.getChildAdapterPosition(view)
            if (position == androidx.recyclerview.widget.RecyclerView.NO_POSITION) return
            val spans = (parent.layoutManager as? androidx.recyclerview.widget.GridLayoutManager)?.spanCount ?: 1
            val count = parent.adapter?.itemCount ?: 0
            val column = position % spans
            outRect.left = column * leftRightWidth / spans
            outRect.right = leftRightWidth - (column + 1) * leftRightWidth / spans
            outRect.top = if (position < spans) topHeight else lineSpacing
            if (position / spans == (count - 1) / spans) outRect.bottom = bottomHeight
        }
    }
