/*
 * Shows search-history entries as tag rows, putting each item's search_name in the tag text and
 * passing a tapped item to the listener. setData replaces the adapter's whole list at once, so
 * callers hand it the complete history each time rather than single changes.
 */
package com.torlanex.workimpl.ui.searchwork

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.searchwork.WorkTextBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemSearchWorkTagBinding

class SearchWorkHistoryAdapter(
    dataList: MutableList<WorkTextBean>? = null,
    private val listener: (WorkTextBean) -> Unit,
) : CommonViewBindingAdapter<WorkTextBean, WorkItemSearchWorkTagBinding>(dataList) {
    override fun handleViewData(
        holder: ViewBindingHolder<WorkItemSearchWorkTagBinding>,
        itemData: WorkTextBean,
    ) {
        holder.viewBinding.txtTagName.text = itemData.search_name
        // Set on each bind so the recycled row reports its current item; Tracker.onClick records
        // the click before the callback.
        holder.itemView.setOnClickListener {
            Tracker.onClick(it)
            listener.invoke(itemData)
        }
    }

    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewBindingHolder<WorkItemSearchWorkTagBinding> {
        // Reflective call to the binding's static inflate with attachToParent false, the same way
        // the other search adapters build their rows.
        val binding =
            WorkItemSearchWorkTagBinding::class.java.getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            ).invoke(
                WorkItemSearchWorkTagBinding::class.java,
                LayoutInflater.from(parent.context),
                parent,
                false
            ) as WorkItemSearchWorkTagBinding
        return ViewBindingHolder(
            binding
        )
    }

    /** The history shown (newest first). */
    @android.annotation.SuppressLint("NotifyDataSetChanged")
    fun setData(list: List<WorkTextBean>) {
        // Clearing before adding makes the shown rows equal the new list exactly, and
        // notifyDataSetChanged redraws every row because no per-item change is computed.
        data.clear()
        data.addAll(list)
        notifyDataSetChanged()
    }
}
