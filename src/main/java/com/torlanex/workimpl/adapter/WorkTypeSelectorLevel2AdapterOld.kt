/*
 * Lists the work types of one trade, and each row carries its own three-column grid of
 * specialties. The grid's adapter and click listener are attached once, when the holder is
 * created. Each bind then pushes the current picks and, if the row is open, its children into that
 * grid. `submitLevel2Active` chooses which rows are open, and `submitSelected` chooses which
 * titles are coloured. Both rebind every row.
 */
package com.torlanex.workimpl.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorLevel2OldBinding
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto

/**
 * The tag selector's work types of one trade: an open one shows its specialties in a grid (taps on
 * them go to [onLevel3Click], with the grid as the recycler view); one holding picks is marked.
 */
class WorkTypeSelectorLevel2AdapterOld(
    private val onLevel3Click: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean,
) : ListAdapter<WorkTypeDto, BindingHolder<WorkItemWorkTypeSelectorLevel2OldBinding>>(WorkTypeDtoDiff) {
    /**
     * This is a set, so several rows can be open at once. Rows are matched to it by id only.
     */
    private var active: Set<WorkTypeDto> = emptySet()
    private var selected: Set<WorkTypeDto> = emptySet()

    public override fun getItem(position: Int): WorkTypeDto? = currentList.getOrNull(position)

    /**
     * Returns -1 when no row has that id. A null argument matches a row whose id is null.
     */
    fun getPositionByItem(workTypeDto: WorkTypeDto?): Int = currentList.indexOfFirst { it.id == workTypeDto?.id }

    fun submitData(list: List<WorkTypeDto>?) = submitList(list)

    fun submitLevel2Active(active: Set<WorkTypeDto>?) {
        this.active = active ?: emptySet()
        notifyItemRangeChanged(0, itemCount)
    }

    fun submitSelected(selected: Set<WorkTypeDto>?) {
        this.selected = selected ?: emptySet()
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<WorkItemWorkTypeSelectorLevel2OldBinding> {
        val binding = WorkItemWorkTypeSelectorLevel2OldBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.rvLevel3.layoutManager = GridLayoutManager(parent.context, 3)
        binding.rvLevel3.adapter = WorkTypeSelectorLevel3AdapterOld()
        // The callback gets the inner grid, not this list, so its position indexes that grid's
        // adapter.
        binding.rvLevel3.attachOnItemClickListener(listener = onLevel3Click)
        return BindingHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorLevel2OldBinding>, position: Int) {
        val item = getItem(position) ?: return
        val open = active.any { it.id == item.id }
        val title = holder.binding.tvTitleLevel2
        title.text = item.name
        // A row is coloured when a pick's pid equals this row's id, meaning one of its specialties
        // is picked.
        title.setTextColor(if (selected.any { it.pid == item.id }) ThemeUtils.getThemeColor(title.context, R.attr.colorPrimary)
                           else ContextCompat.getColor(title.context, R.color.scaffold_fg_dark_1))
        // The grid is hidden when the row is closed or has no specialties.
        holder.binding.rvLevel3.visibility = if (open && !item.children.isNullOrEmpty()) View.VISIBLE else View.GONE
        (holder.binding.rvLevel3.adapter as WorkTypeSelectorLevel3AdapterOld).apply {
            // The picks are set before the list, so tags bound for the new list read the current
            // selection.
            submitSelected(selected)
            // A null list empties the grid of a closed row, so a recycled holder does not keep
            // another row's tags.
            submitList(if (open) item.children else null)
        }
    }
}
