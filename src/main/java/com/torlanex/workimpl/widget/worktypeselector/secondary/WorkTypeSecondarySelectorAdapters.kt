/*
 * Two RecyclerView adapters draw the secondary selector's two lists from state the caller pushes
 * in. Each keeps its own copy of the picked set and the multiple flag, and every setter redraws
 * the whole list, so the caller has to push the same selection to both adapters. Level 1 shows a
 * mark when affinitySelf finds a pick at or under an entry. Level 2 holds a mixed list in which
 * only WorkTypeDto items can be picked.
 */
package com.torlanex.workimpl.widget.worktypeselector.secondary

import android.graphics.Typeface
import android.view.View
import androidx.core.content.ContextCompat
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemWorkTypeSecondaryLevel1Binding
import com.jz.workimpl.databinding.WorkItemWorkTypeSecondaryLevel2Binding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.widget.worktypeselector.WorkTypeAction

/**
 * The level-1 list of [WorkTypeSecondarySelectorView]: the active entry stands out (white, bold, in
 * the primary colour); an entry holding picks shows a mark.
 */
class WorkTypeLevel1OfSecondarySelectorAdapter :
    CommonViewBindingAdapter<WorkTypeDto, WorkItemWorkTypeSecondaryLevel1Binding>() {

    private var active: WorkTypeDto? = null
    private var selected: Set<WorkTypeDto> = emptySet()
    /**
     * When false, no entry shows the pick mark, but the active entry is still highlighted.
     */
    private var multiple = true

    fun setMMultiple(multiple: Boolean) {
        this.multiple = multiple
        notifyDataSetChanged()
    }

    fun submitData(list: List<WorkTypeDto>?) = setNewDataList(list)

    fun submitActive(active: WorkTypeDto?) {
        this.active = active
        notifyDataSetChanged()
    }

    fun submitSelected(selected: Set<WorkTypeDto>?) {
        // A null selection becomes empty, which clears every mark.
        this.selected = selected ?: emptySet()
        notifyDataSetChanged()
    }

    override fun handleViewData(holder: ViewBindingHolder<WorkItemWorkTypeSecondaryLevel1Binding>, itemData: WorkTypeDto) {
        val binding = holder.viewBinding
        val context = binding.root.context
        val isActive = itemData == active
        binding.tvName.text = itemData.name ?: ""
        binding.tvName.typeface = if (isActive) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        binding.tvName.setTextColor(
            ContextCompat.getColor(context, if (isActive) R.color.scaffold_primary else R.color.scaffold_color_333333)
        )
        // The colours are ARGB literals, which Kotlin reads as Long, so toInt() is needed.
        binding.root.setBackgroundColor(if (isActive) 0xFFFFFFFF.toInt() else 0xFFF5F6FA.toInt())
        // An entry shows the mark when a pick's pid or ppid equals its id, even if the entry
        // itself is not picked.
        binding.viewPicked.visibility = if (multiple && itemData.affinitySelf(selected)) View.VISIBLE else View.GONE
    }
}

/**
 * The level-2 list of [WorkTypeSecondarySelectorView]: work types (a picked one in the primary
 * colour, ticked) and [WorkTypeAction] entries (in the primary colour).
 */
class WorkTypeLevel2OfSecondarySelectorAdapter :
    CommonViewBindingAdapter<Any, WorkItemWorkTypeSecondaryLevel2Binding>() {

    private var selected: Set<WorkTypeDto> = emptySet()
    private var multiple = true

    fun setMMultiple(multiple: Boolean) {
        this.multiple = multiple
        notifyDataSetChanged()
    }

    /**
     * Items are WorkTypeDto or WorkTypeAction; any other type is drawn with an empty name.
     */
    fun submitData(list: List<Any>?) = setNewDataList(list)

    fun submitSelected(selected: Set<WorkTypeDto>?) {
        this.selected = selected ?: emptySet()
        notifyDataSetChanged()
    }

    override fun handleViewData(holder: ViewBindingHolder<WorkItemWorkTypeSecondaryLevel2Binding>, itemData: Any) {
        val binding = holder.viewBinding
        val context = binding.root.context
        // Only exact membership counts here, unlike level 1's affinity, so a WorkTypeAction is
        // never picked.
        val picked = itemData is WorkTypeDto && itemData in selected
        binding.tvName.text = when (itemData) {
            is WorkTypeDto -> itemData.name ?: ""
            is WorkTypeAction -> itemData.name
            else -> ""
        }
        binding.tvName.setTextColor(
            ContextCompat.getColor(
                context, if (picked || itemData is WorkTypeAction) R.color.scaffold_primary else R.color.scaffold_color_333333
            )
        )
        // With multiple off, a picked item keeps the primary colour and only the tick is hidden.
        binding.tvPicked.visibility = if (picked && multiple) View.VISIBLE else View.GONE
    }
}
