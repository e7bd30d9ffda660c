/*
 * Lists the tag selector's level-1 work types and marks the one in focus and how many specialties
 * are picked under each. Its diff callback, `WorkTypeDtoDiff`, is shared with the level-2 and
 * level-3 adapters. The caller sets the rows with `submitData`, the focus with `activeWorkType`
 * and the picks with `submitSelected`, in any order. Each setter stores its value and rebinds
 * every row, because a bind reads all three.
 */
package com.torlanex.workimpl.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorLevel1Binding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/** Work types told apart by id and shown by name (the lists of the three-level tag selector). */
internal object WorkTypeDtoDiff : DiffUtil.ItemCallback<WorkTypeDto>() {
    override fun areItemsTheSame(oldItem: WorkTypeDto, newItem: WorkTypeDto) = oldItem.id == newItem.id
    /**
     * This uses `WorkTypeDto.equals`, which compares only id, pid, level and name, so a change in
     * children alone is not treated as a content change.
     */
    override fun areContentsTheSame(oldItem: WorkTypeDto, newItem: WorkTypeDto) = oldItem == newItem
}

/** The tag selector's trades: the one in focus marked, with the count of specialties picked under it. */
open class WorkTypeSelectorLevel1AdapterOld : ListAdapter<WorkTypeDto, BindingHolder<WorkItemWorkTypeSelectorLevel1Binding>>(WorkTypeDtoDiff) {
    private var active: WorkTypeDto? = null
    private var selected: Set<WorkTypeDto> = emptySet()

    /**
     * An out-of-range position gives null, and `onBindViewHolder` then leaves the row as it is.
     */
    public override fun getItem(position: Int): WorkTypeDto? = currentList.getOrNull(position)

    fun submitData(list: List<WorkTypeDto>?) = submitList(list)

    fun activeWorkType(workTypeDto: WorkTypeDto?) {
        active = workTypeDto
        // Every row is rebound because the focus mark may leave any row and land on any other.
        notifyItemRangeChanged(0, itemCount)
    }

    fun submitSelected(selected: Set<WorkTypeDto>?) {
        this.selected = selected ?: emptySet()
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSelectorLevel1Binding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorLevel1Binding>, position: Int) {
        val item = getItem(position) ?: return
        val isActive = item.id == active?.id
        val level2Ids = item.children.orEmpty().map { it.id }.toSet()
        // Picks are level-3 types, so they are matched by parent against this trade's level-2 ids.
        // For example, children {5, 6} and picks with pids 5, 5 and 9 give 2.
        val picked = selected.count { it.pid in level2Ids }
        holder.binding.tvTitle.text = item.name
        holder.binding.tvTitle.typeface = if (isActive) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.binding.root.isSelected = isActive
        holder.binding.tvCount.text = picked.toString()
        // A trade with no picks shows no badge instead of "0".
        holder.binding.tvCount.visibility = if (picked > 0) View.VISIBLE else View.GONE
    }
}
