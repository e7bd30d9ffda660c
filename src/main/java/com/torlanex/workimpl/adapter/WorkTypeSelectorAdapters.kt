/*
 * Adapters for the work type selector over WorkTypeSelectorVo rows: trades at level 1, each
 * trade's work types at level 2, their specialties in a nested three-column grid at level 3, plus
 * a list of search hits. The three level adapters share WorkTypeSelectorListAdapter, which stores
 * the picked ids and redraws all rows through submitSelected. This is needed because
 * SelectorVoDiff compares only ids, owner, names and child ids and would not notice a change in
 * picks. Level 2 pushes its picks and each item's children into the nested level-3 adapter on
 * every bind.
 */
package com.torlanex.workimpl.adapter

import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.attachOnItemClickListener
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorLevel1Binding
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorLevel2Binding
import com.jz.workimpl.databinding.WorkItemWorkTypeSelectorTagBinding
import com.jz.workimpl.databinding.WorkItemWorkTypeSearchResultBinding
import com.torlanex.workimpl.bean.vo.WorkTypeSearchExtraVo
import com.torlanex.workimpl.bean.vo.WorkTypeSearchVo
import com.torlanex.workimpl.bean.vo.WorkTypeSelectorVo

/** A list row and its view binding. */
class BindingHolder<B : ViewBinding>(val binding: B) : RecyclerView.ViewHolder(binding.root)

/** Rows are the same work type shown under the same trade. */
private object SelectorVoDiff : DiffUtil.ItemCallback<WorkTypeSelectorVo>() {
    /**
     * The same work type can appear under several trades, so rows with one id but a different
     * ownerOfDisplay stay separate items.
     */
    override fun areItemsTheSame(oldItem: WorkTypeSelectorVo, newItem: WorkTypeSelectorVo) =
        oldItem.self.id == newItem.self.id && oldItem.ownerOfDisplay == newItem.ownerOfDisplay
    /**
     * Contents also differ when the list of child ids changes, so a row whose specialties change
     * is rebound.
     */
    override fun areContentsTheSame(oldItem: WorkTypeSelectorVo, newItem: WorkTypeSelectorVo) =
        oldItem.self.name == newItem.self.name && oldItem.children.map { it.self.id } == newItem.children.map { it.self.id }
}

/** A work type's name marked picked (selected, the theme's colour) or not. */
internal fun markPicked(view: android.widget.TextView, picked: Boolean) {
    view.isSelected = picked
    // Picked text takes the theme's colorPrimary attribute, and unpicked text takes the
    // scaffold_fg_dark_2 colour. Both the colour and the selected state are set on every call, so
    // a recycled view is reset.
    view.setTextColor(if (picked) ThemeUtils.getThemeColor(view.context, R.attr.colorPrimary) else ContextCompat.getColor(view.context, R.color.scaffold_fg_dark_2))
}

/** Base of the selector's lists: the work types picked, and an item by position (null outside the list). */
abstract class WorkTypeSelectorListAdapter<B : ViewBinding> : ListAdapter<WorkTypeSelectorVo, BindingHolder<B>>(SelectorVoDiff) {
    protected var selectedIds: Set<Long> = emptySet()

    fun getItemSafe(position: Int): WorkTypeSelectorVo? = currentList.getOrNull(position)

    fun submitSelected(ids: List<Long>) {
        // Duplicate ids collapse in the set. Every row is redrawn because the items themselves did
        // not change, and the diff would skip them.
        selectedIds = ids.toSet()
        notifyItemRangeChanged(0, itemCount)
    }
}

/** The trades: the one in focus marked, with the count of work types picked under it. */
class WorkTypeSelectorLevel1Adapter : WorkTypeSelectorListAdapter<WorkItemWorkTypeSelectorLevel1Binding>() {
    private var activeId: Long? = null

    /** Puts trade [id] in focus; answers its position (-1 when it is not listed). */
    fun submitActiveId(id: Long?): Int {
        activeId = id
        notifyItemRangeChanged(0, itemCount)
        // Matches by id alone, so it gives the first row with that id, or -1 when none of the
        // current rows has it.
        return currentList.indexOfFirst { it.self.id == id }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSelectorLevel1Binding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorLevel1Binding>, position: Int) {
        val item = getItem(position)
        // Counts the distinct picked ids among the trade's work types and their specialties. With
        // work types 10 and 11, specialties 100 and 101 under 10, and picked ids {10, 101, 500},
        // this gives 2.
        val picked = (item.children + item.children.flatMap { it.children }).map { it.self.id }.distinct().count { it in selectedIds }
        holder.binding.tvTitle.text = item.self.name
        holder.binding.tvTitle.typeface = if (item.self.id == activeId) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        holder.binding.root.isSelected = item.self.id == activeId
        holder.binding.tvCount.text = picked.toString()
        holder.binding.tvCount.visibility = if (picked > 0) View.VISIBLE else View.GONE
    }
}

/** The work types of every trade, each with its specialties in a grid; [onLevel3Click] gets taps on the specialties. */
class WorkTypeSelectorLevel2Adapter(
    private val onLevel3Click: (recyclerView: RecyclerView, position: Int, clickView: View) -> Boolean,
) : WorkTypeSelectorListAdapter<WorkItemWorkTypeSelectorLevel2Binding>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder<WorkItemWorkTypeSelectorLevel2Binding> {
        val binding = WorkItemWorkTypeSelectorLevel2Binding.inflate(LayoutInflater.from(parent.context), parent, false)
        // Each level-2 holder gets its own nested grid and level-3 adapter, made once and kept
        // when the row is rebound.
        binding.rvChildren.layoutManager = GridLayoutManager(parent.context, 3)
        binding.rvChildren.adapter = WorkTypeSelectorLevel3Adapter()
        // Taps in this row's grid go to onLevel3Click through attachOnItemClickListener, in its
        // (recyclerView, position, clickView) -> Boolean form.
        binding.rvChildren.attachOnItemClickListener(listener = onLevel3Click)
        return BindingHolder(binding)
    }

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorLevel2Binding>, position: Int) {
        val item = getItem(position)
        holder.binding.tvTitle.text = item.self.name
        markPicked(holder.binding.tvTitle, item.self.id in selectedIds)
        (holder.binding.rvChildren.adapter as WorkTypeSelectorLevel3Adapter).apply {
            // The picks are set before the list, so nested rows bound for the new children already
            // see them.
            submitSelected(selectedIds.toList())
            submitList(item.children)
        }
        // A work type without specialties hides its grid and shows only its name.
        holder.binding.rvChildren.visibility = if (item.children.isEmpty()) View.GONE else View.VISIBLE
    }
}

/** The specialties of one work type. */
class WorkTypeSelectorLevel3Adapter : WorkTypeSelectorListAdapter<WorkItemWorkTypeSelectorTagBinding>() {
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSelectorTagBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSelectorTagBinding>, position: Int) {
        val item = getItem(position)
        holder.binding.tvTitle.text = item.self.name
        markPicked(holder.binding.tvTitle, item.self.id in selectedIds)
    }
}

/** The search's hits (the key marked in each) and the row after them ([WorkTypeSearchExtraVo]). */
class WorkTypeSelectorSearchResultAdapter : ListAdapter<Any, BindingHolder<WorkItemWorkTypeSearchResultBinding>>(object : DiffUtil.ItemCallback<Any>() {
    /**
     * Identity only: an equal but newly created item counts as a different row and is rebound.
     */
    override fun areItemsTheSame(oldItem: Any, newItem: Any) = oldItem === newItem
    override fun areContentsTheSame(oldItem: Any, newItem: Any) = oldItem === newItem
}) {
    private var searchKey: String? = null

    fun getItemSafe(position: Int): Any? = currentList.getOrNull(position)

    fun submitSearchKey(key: String?) {
        searchKey = key
        notifyItemRangeChanged(0, itemCount)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        BindingHolder(WorkItemWorkTypeSearchResultBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: BindingHolder<WorkItemWorkTypeSearchResultBinding>, position: Int) {
        val title = holder.binding.tvTitle
        val primary = ThemeUtils.getThemeColor(title.context, R.attr.colorPrimary)
        // Items of any other type leave the row as it was last bound.
        when (val item = getItem(position)) {
            is WorkTypeSearchVo -> {
                val text = SpannableString(item.title.orEmpty())
                val key = searchKey
                // With no key, or a key not found in the title, the title stays unmarked;
                // otherwise only the first match is coloured. For example, the key weld in "pipe
                // welder" colours indexes 5 to 9.
                val start = if (key.isNullOrEmpty()) -1 else text.indexOf(key)
                if (start >= 0) text.setSpan(ForegroundColorSpan(primary), start, start + key!!.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                title.text = text
                // The colour is set on every bind, because a recycled extra row may have left
                // colorPrimary on the title.
                title.setTextColor(ContextCompat.getColor(title.context, R.color.scaffold_fg_dark_2))
                holder.binding.tvOwners.text = item.owners.joinToString(" / ") { it.name.orEmpty() }
                holder.binding.tvOwners.visibility = if (item.owners.isEmpty()) View.GONE else View.VISIBLE
            }
            is WorkTypeSearchExtraVo -> {
                title.text = item.title
                // Only extra rows of type 1 use the theme's primary colour; all others use the
                // dark scaffold colour.
                title.setTextColor(if (item.type == 1) primary else ContextCompat.getColor(title.context, R.color.scaffold_fg_dark_2))
                holder.binding.tvOwners.visibility = View.GONE
            }
        }
    }
}
