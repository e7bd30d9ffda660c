/*
 * Binds each sign-in calendar day to its item view, showing either the signed label or the points
 * it earns, based on the day's status.
 */
package com.torlanex.userimpl.ui.adapter

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemSignPointsBinding
import com.torlanex.userimpl.bean.SignCalendar

/** A day of the sign-in panel: its points (times its multiple), "第N天", marked once signed. */
class SignPointsAdapter : CommonViewBindingAdapter<SignCalendar, UserItemSignPointsBinding>() {

    override fun handleViewData(holder: ViewBindingHolder<UserItemSignPointsBinding>, itemData: SignCalendar) {
        val signed = itemData.status == 1
        // Any status other than 1 shows points, and a null multiple counts as 1: integral 5 with
        // multiple 2 shows "+10", and with a null multiple "+5".
        holder.viewBinding.tvPoints.text = if (signed) "已签" else "+" + itemData.integral * (itemData.multiple ?: 1)
        holder.viewBinding.tvDay.text = "第" + itemData.dayIndex + "天"
        // Selected only for signed days, so a recycled view that showed a signed day is reset for
        // an unsigned one.
        holder.viewBinding.root.isSelected = signed
    }
}
