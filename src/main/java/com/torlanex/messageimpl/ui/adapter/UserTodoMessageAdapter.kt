/*
 * Binds each UserSelfTodoBean's title and content into the two text views of its row. The adapter
 * binds whatever list it is given and sets no limit on the count itself.
 */
package com.torlanex.messageimpl.ui.adapter

import com.jz.common.bean.UserSelfTodoBean
import com.jz.messageimpl.databinding.MessageItemUserTodoBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder

/** The message page's to-do entries (at most two, side by side). */
class UserTodoMessageAdapter : CommonViewBindingAdapter<UserSelfTodoBean, MessageItemUserTodoBinding>() {
    override fun handleViewData(holder: ViewBindingHolder<MessageItemUserTodoBinding>, itemData: UserSelfTodoBean) {
        holder.viewBinding.tvTodoTitle.text = itemData.title
        holder.viewBinding.tvTodoContent.text = itemData.content
    }
}
