/*
 * Two ListAdapters drive the level-2 work type picker. The first lists WorkTypeWrap groups, shows
 * the active one bold and selected, and counts how many of each group's children are picked. The
 * second lists flat cells: TYPE_TITLE rows for groups followed by TYPE_CONTENT rows for their work
 * types, with picked content rows marked. Both keep the picked ids as a set taken from
 * WorkTypeSelectResult.selected and redraw every row when it changes, because their diff callbacks
 * compare only ids, types and names.
 */
package com.torlanex.workimpl.adapter

import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorLevel1Binding
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorTagBinding
import com.torlanex.workimpl.bean.bean.WorkTypeSelectResult
import com.torlanex.workimpl.bean.bean.WorkTypeWrap
import com.torlanex.workimpl.bean.vo.WorkTypeSecondCellForLevel2Vo

/** The level-2 picker's first list: the groups, the one in focus marked, with the count of work types picked in it. */
class FirstListForWorkTypeLeve2SelectorAdapter :
    ListAdapter<WorkTypeWrap, BindingHolder<WorkItemWorkTypeSelectorLevel1Binding>>(object : DiffUtil.ItemCallback<WorkTypeWrap>() {
        override fun areItemsTheSame(oldItem: WorkTypeWrap, newItem: WorkTypeWrap) = oldItem.self.id == newItem.self.id
        override fun areContentsTheSame(oldItem: WorkTypeWrap, newItem: WorkTypeWrap) = oldItem.self.name == newItem.self.name
    }) {
    // activeId is null until submitActive is called, so no row starts bold.
    private var activeId: Long? = null
    private var selectedIds: Set<Long?> = emptySet()

    // Answers null rather than throwing for any position outside the current list, including -1.
    fun getItemSafety(position: Int): WorkTypeWrap? = currentList.getOrNull(position)

    fun submitActive(id: Long?) {
        activeId = id
        // Every row is redrawn because the old and new active rows are not tracked; a null id
        // leaves no row bold.
        notifyItemRangeChanged(0, itemCount)
    }

    fun submitSelectResult(result: WorkTypeSelectResult?) {
        // A null result or selection empties the set, which hides every count.
        selectedIds = result?.selected.orEmpty().map { it.id }.toSet()
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSelectorLevel1Binding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorLevel1Binding>, position: Int) {
        val item = getItem(position)
        // Counts direct children only. With child ids 1, 2 and 3 and picked ids {2, 3, 9}, the row
        // shows 2.
        val picked = item.children.count { it.self.id in selectedIds }
        holder.binding.tvTitle.text = item.self.name
        holder.binding.tvTitle.typeface = if (item.self.id == activeId) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.binding.root.isSelected = item.self.id == activeId
        holder.binding.tvCount.text = picked.toString()
        holder.binding.tvCount.visibility = if (picked > 0) View.VISIBLE else View.GONE
    }
}

/** The level-2 picker's second list: each group's title, then its work types (picked ones marked). */
class SecondListForWorkTypeLeve2SelectorAdapter :
    ListAdapter<WorkTypeSecondCellForLevel2Vo, BindingHolder<WorkItemWorkTypeSelectorTagBinding>>(object :
        DiffUtil.ItemCallback<WorkTypeSecondCellForLevel2Vo>() {
        /**
         * A title and a content cell with the same id stay separate items, because the type is
         * compared too.
         */
        override fun areItemsTheSame(oldItem: WorkTypeSecondCellForLevel2Vo, newItem: WorkTypeSecondCellForLevel2Vo) =
            oldItem.type == newItem.type && oldItem.payload.self.id == newItem.payload.self.id
        override fun areContentsTheSame(oldItem: WorkTypeSecondCellForLevel2Vo, newItem: WorkTypeSecondCellForLevel2Vo) =
            oldItem.payload.self.name == newItem.payload.self.name
    }) {
    // Filled only by submitSelectResult; a null result empties it, so no cell is marked.
    private var selectedIds: Set<Long?> = emptySet()

    /** The work type at [position]; null for a title or outside the list. */
    fun getItemSafety(position: Int): WorkTypeSecondCellForLevel2Vo? =
        currentList.getOrNull(position)?.takeIf { it.type == WorkTypeSecondCellForLevel2Vo.TYPE_CONTENT }

    /** The title of the group [position] lies in. */
    fun getGroupSafety(position: Int): WorkTypeSecondCellForLevel2Vo? =
        currentList.take((position + 1).coerceAtMost(currentList.size)).lastOrNull { it.type == WorkTypeSecondCellForLevel2Vo.TYPE_TITLE }

    fun submitSelectResult(result: WorkTypeSelectResult?) {
        selectedIds = result?.selected.orEmpty().map { it.id }.toSet()
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSelectorTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorTagBinding>, position: Int) {
        val item = getItem(position)
        val title = item.type == WorkTypeSecondCellForLevel2Vo.TYPE_TITLE
        holder.binding.tvTitle.text = item.payload.self.name
        holder.binding.tvTitle.typeface = if (title) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        // Title cells are never selected, even when their id is in the picked set.
        holder.binding.tvTitle.isSelected = !title && item.payload.self.id in selectedIds
    }
}
