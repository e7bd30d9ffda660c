package com.torlanex.workimpl.ui.labelfilter

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexboxLayoutManager
import com.jz.workimpl.R

/**
 * The label filter's right column: one block per label group, its name over its labels
 * ([LabelFilterLabelsItemsAdapter] checks them on the shared beans); a change tells the group's
 * position.
 */
class LabelFilterLabelsDetailAdapter : BaseQuickAdapter<WorkLabelsBean, BaseViewHolder>(R.layout.work_item_label_filter_detail) {

    private var onLabelItemSelectChanged: ((Int) -> Unit)? = null

    fun setOnLabelItemSelectChange(block: (position: Int) -> Unit) {
        onLabelItemSelectChanged = block
    }

    override fun convert(helper: BaseViewHolder?, item: WorkLabelsBean?) {
        helper ?: return
        item ?: return
        helper.getView<TextView>(R.id.tv_title).text = item.name
        val recyclerView = helper.getView<RecyclerView>(R.id.rv_label_item)
        if (recyclerView.layoutManager == null) recyclerView.layoutManager = FlexboxLayoutManager(recyclerView.context)
        recyclerView.adapter = LabelFilterLabelsItemsAdapter(item).apply {
            setOnLabelItemSelectChange { onLabelItemSelectChanged?.invoke(helper.adapterPosition) }
        }
    }
}
