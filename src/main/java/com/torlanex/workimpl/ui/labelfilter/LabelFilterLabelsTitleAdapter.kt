package com.torlanex.workimpl.ui.labelfilter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jz.workimpl.R

/**
 * The label filter's left column: one row per label group, the group shown on the right marked,
 * and a group with a checked label (other than 不限) counted after its name.
 */
class LabelFilterLabelsTitleAdapter : BaseQuickAdapter<WorkLabelsBean, BaseViewHolder>(R.layout.work_item_label_filter_title) {

    private var currentLabel: WorkLabelsBean? = null

    fun setCurrentLabel(label: WorkLabelsBean) {
        if (currentLabel === label) return
        currentLabel = label
        notifyDataSetChanged()
    }

    override fun convert(helper: BaseViewHolder?, item: WorkLabelsBean?) {
        helper ?: return
        item ?: return
        val textView = helper.getView<TextView>(R.id.tv_title)
        val checked = item.list.count { it.isCheck && !it.isUnlimited }
        textView.text = if (checked > 0) "${item.name.orEmpty()}·$checked" else item.name.orEmpty()
        val current = item === currentLabel
        textView.isSelected = current
        textView.setTypeface(null, if (current) Typeface.BOLD else Typeface.NORMAL)
    }
}
