package com.torlanex.userimpl.ui.adapter

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemContactReasonBinding
import com.torlanex.userimpl.bean.ContactReasonDataBean

/** The reasons for not being phoned, one row each (the sheet takes the taps). */
class ContactReasonAdapter : CommonViewBindingAdapter<ContactReasonDataBean, UserItemContactReasonBinding>() {

    override fun handleViewData(holder: ViewBindingHolder<UserItemContactReasonBinding>, itemData: ContactReasonDataBean) {
        holder.viewBinding.tvReason.text = itemData.content
    }
}
