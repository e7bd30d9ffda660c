/*
 * Shows keyword strings as rows and sends a tapped keyword to the listener. The adapter keeps its
 * own data list apart from keywordList and copies keywordList into it whenever the row count is
 * asked for, so a notify call after editing keywordList is enough to refresh.
 */
package com.torlanex.workimpl.ui.searchwork

import android.view.LayoutInflater
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemSearchWorkKeywordBinding

class SearchWorkKeywordAdapter(
    private val keywordList: MutableList<String> = mutableListOf(),
    private val listener: (String) -> Unit,
) : CommonViewBindingAdapter<String, WorkItemSearchWorkKeywordBinding>() {
    // The page changes its keyword list in place and tells the adapter: the rows follow that list.
    override fun getDefItemCount(): Int {
        // List equality compares contents, so the copy runs only when they differ; for example
        // keywordList ["a","b"] with empty data becomes data ["a","b"] and a count of 2.
        if (data != keywordList) {
            data.clear()
            data.addAll(keywordList)
        }
        return data.size
    }

    override fun handleViewData(
        holder: ViewBindingHolder<WorkItemSearchWorkKeywordBinding>,
        itemData: String,
    ) {
        holder.viewBinding.tvKeyword.text = itemData
        // Rebound per row so the tap always sends the keyword currently shown.
        holder.itemView.setOnClickListener {
            Tracker.onClick(it)
            listener.invoke(itemData)
        }
    }

    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int,
    ): ViewBindingHolder<WorkItemSearchWorkKeywordBinding> {
        val binding =
            WorkItemSearchWorkKeywordBinding::class.java.getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.java
            ).invoke(
                WorkItemSearchWorkKeywordBinding::class.java,
                LayoutInflater.from(parent.context),
                parent,
                false
            ) as WorkItemSearchWorkKeywordBinding
        return ViewBindingHolder(
            binding
        )
    }
}
