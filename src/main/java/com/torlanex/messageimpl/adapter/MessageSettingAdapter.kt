/*
 * Binds each settings row's title, and shows a switch only on row 3. That switch's on state is
 * kept in the adapter rather than in the row data, so it changes only through setDaysAgoOpened.
 */
package com.torlanex.messageimpl.adapter

import android.view.View
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.databinding.MessageItemSettingBinding
import com.torlanex.messageimpl.bean.MessageSettingBean
import com.jz.scaffold.adapter.CommonViewBindingAdapter

/** The rows of the message settings sheet; the weakened reminder row (id 3) shows its switch. */
class MessageSettingAdapter : CommonViewBindingAdapter<MessageSettingBean, MessageItemSettingBinding>() {
    private var daysAgoOpened = false

    /**
     * Redraws every row, since the adapter doesn't track which position holds row 3.
     */
    fun setDaysAgoOpened(opened: Boolean) {
        daysAgoOpened = opened
        notifyDataSetChanged()
    }

    override fun handleViewData(holder: ViewBindingHolder<MessageItemSettingBinding>, itemData: MessageSettingBean) {
        holder.viewBinding.tvTitle.text = itemData.title
        val isSwitch = itemData.getId() == 3
        // Rows are recycled, so each row without a switch hides it explicitly rather than keep the
        // switch from an earlier binding.
        holder.viewBinding.switchViewItem.visibility = if (isSwitch) View.VISIBLE else View.GONE
        if (isSwitch) holder.viewBinding.switchViewItem.setOpened(daysAgoOpened)
    }
}
