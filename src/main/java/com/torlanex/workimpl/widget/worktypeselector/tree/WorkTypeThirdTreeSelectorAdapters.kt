/*
 * Drives the three nested lists of the tree selector: trades in the level-1 adapter, a trade's
 * work types and company-exclusive tags in the level-2 adapter, and each open work type's
 * specialties in a level-3 grid inside its row. The level-2 adapter keeps the open and picked
 * sets. submitExpand and submitSelected replace them and rebind every row. On bind, an open
 * work-type row passes the picks and its children to the grid it owns.
 */
package com.torlanex.workimpl.widget.worktypeselector.tree

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorLevel2Binding
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorTagBinding
import com.torlanex.workimpl.adapter.BindingHolder
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel1AdapterOld
import com.torlanex.workimpl.adapter.WorkTypeSelectorLevel3AdapterOld
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.widget.worktypeselector.vo.CompanyExclusiveVo

/** The tree selector's trades: the open one marked, with the count of specialties picked under it. */
class WorkTypeLevel1OfThirdTreeSelectorAdapter : WorkTypeSelectorLevel1AdapterOld() {
    fun getItemSafe(position: Int): WorkTypeDto? = getItem(position)

    fun submitExpand(workTypeDto: WorkTypeDto?) = activeWorkType(workTypeDto)
}

/** The specialties of one work type in the tree selector. */
class WorkTypeLevel3OfThirdTreeSelectorAdapter : WorkTypeSelectorLevel3AdapterOld() {
    fun getItemSafe(position: Int): WorkTypeDto? = getItem(position)
}

/**
 * The work types of the trade open (view type 1; an open one shows its specialties, whose taps go
 * to [onLevel3Click]) and the trade's company-exclusive entries (view type 2).
 */
class WorkTypeLevel2OfThirdTreeSelectorAdapter(
    private val onLevel3Click: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean,
) : ListAdapter<Any, RecyclerView.ViewHolder>(object : DiffUtil.ItemCallback<Any>() {
    /**
     * Work types match by id, so a row whose name changed still counts as the same row and is
     * updated in place. Other items, such as CompanyExclusiveVo, match by equals.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any) =
        if (oldItem is WorkTypeDto && newItem is WorkTypeDto) oldItem.id == newItem.id else oldItem == newItem
    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem == newItem
}) {
    // Rows are matched to these sets by id, never by the set's own lookup. A work type is open
    // when some member of expand has the same id.
    private var expand: Set<WorkTypeDto> = emptySet()
    private var selected: Set<WorkTypeDto> = emptySet()

    // Returns null for a position outside the list instead of throwing, so a stale click position
    // gives null.
    fun getItemSafe(position: Int): Any? = currentList.getOrNull(position)

    // Returns -1 when no work type in the list has the given id; tag rows never match.
    fun getPositionByItem(workTypeDto: WorkTypeDto?): Int = currentList.indexOfFirst { it is WorkTypeDto && it.id == workTypeDto?.id }

    fun submitExpand(expand: Set<WorkTypeDto>?) {
        this.expand = expand ?: emptySet()
        // Whether a row is open is read only at bind time and is not part of the list items, so
        // DiffUtil cannot see the change; every row is rebound instead.
        notifyItemRangeChanged(0, itemCount)
    }

    fun submitSelected(selected: Set<WorkTypeDto>?) {
        this.selected = selected ?: emptySet()
        notifyItemRangeChanged(0, itemCount)
    }

    // Tag rows (2) and work-type rows (1) inflate different layouts; onBindViewHolder relies on
    // this split for its binding casts.
    override fun getItemViewType(position: Int): Int = if (getItemSafe(position) is CompanyExclusiveVo) 2 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        if (viewType == 2) return BindingHolder(WorkItemWorkTypeSelectorTagBinding.inflate(inflater, parent, false))
        val binding = WorkItemWorkTypeSelectorLevel2Binding.inflate(inflater, parent, false)
        // Specialties are laid out three to a line.
        binding.rvChildren.layoutManager = GridLayoutManager(parent.context, 3)
        // Each holder makes its grid adapter and click listener once, and every later bind reuses
        // them.
        binding.rvChildren.adapter = WorkTypeLevel3OfThirdTreeSelectorAdapter()
        // The callback gets the nested grid and a position inside it, not the outer row's
        // position.
        binding.rvChildren.attachOnItemClickListener(listener = onLevel3Click)
        return BindingHolder(binding)
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Both view types are built as BindingHolder, so this cast holds for every row.
        val binding = (holder as BindingHolder<*>).binding
        when (val item = getItemSafe(position)) {
            is CompanyExclusiveVo -> (binding as WorkItemWorkTypeSelectorTagBinding).tvTitle.text =
                item.companyExclusiveDto.name ?: item.companyExclusiveDto.companyName
            is WorkTypeDto -> {
                binding as WorkItemWorkTypeSelectorLevel2Binding
                val open = expand.any { it.id == item.id }
                val context = binding.root.context
                binding.tvTitle.text = item.name
                // Highlighted when any pick's pid equals this row's id. For example, a pick with
                // pid 7 colours the row with id 7 even while that row is closed.
                binding.tvTitle.setTextColor(if (selected.any { it.pid == item.id }) ThemeUtils.getThemeColor(context, R.attr.colorPrimary)
                                             else ContextCompat.getColor(context, R.color.scaffold_fg_dark_1))
                binding.rvChildren.visibility = if (open && !item.children.isNullOrEmpty()) View.VISIBLE else View.GONE
                (binding.rvChildren.adapter as WorkTypeLevel3OfThirdTreeSelectorAdapter).apply {
                    submitSelected(selected)
                    // A closed row submits null, so a recycled holder drops the specialties of the
                    // row it showed before.
                    submitList(if (open) item.children else null)
                }
            }
        }
    }
}
