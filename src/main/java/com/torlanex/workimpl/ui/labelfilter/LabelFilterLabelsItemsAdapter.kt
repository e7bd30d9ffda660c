/*
 * Shows one group's labels and, on each tap, changes their check state in place on the group's own
 * list entries. Single-select groups and the unlimited entry limit what can stay checked together.
 */
package com.torlanex.workimpl.ui.labelfilter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jz.workimpl.R

class LabelFilterLabelsItemsAdapter(val label: WorkLabelsBean) :
  BaseQuickAdapter<LabelBean, BaseViewHolder>(R.layout.work_item_label_filter_label_item, label.list) {

  private var onLabelItemSelectChanged: (() -> Unit)? = null

  fun setOnLabelItemSelectChange(block: () -> Unit) {
    onLabelItemSelectChanged = block
  }

  override fun convert(helper: BaseViewHolder?, item: LabelBean?) {
    helper ?: return
    item ?: return
    val textView = helper.getView<TextView>(R.id.tv_label_text)
    textView.text = item.name
    textView.isSelected = item.isCheck
    helper.itemView.setOnClickListener {
      // Toggles the tapped item; when is_multi() is not 1, every other item is unchecked too.
      label.list.forEach {
        if (it.id == item.id) {
          it.setCheck(!it.isCheck)
        } else if(label.is_multi() != 1){
          it.setCheck(false)
        }
      }
      // An ordinary pick clears the unlimited entry, and the unlimited entry clears all ordinary
      // ones; e.g. with A and B checked, tapping unlimited leaves only unlimited checked.
      if (!item.isUnlimited) label.list.find { it.isUnlimited }?.setCheck(false)
      else {
        label.list.forEach {
          if (!it.isUnlimited)
            it.setCheck(false)
        }
      }
      // Redraws every row because one tap can change several check states, then tells the
      // listener.
      notifyDataSetChanged()
      onLabelItemSelectChanged?.invoke()
    }
  }
}
