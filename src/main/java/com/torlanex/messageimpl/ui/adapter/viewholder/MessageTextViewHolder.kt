/*
 * Binds a plain text message row by putting the item's raw dataJson string, unparsed, into the
 * text view.
 */
package com.torlanex.messageimpl.ui.adapter.viewholder

import androidx.viewbinding.ViewBinding

import com.torlanex.messageimpl.bean.MessageInfoBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.databinding.MessageItemTextBinding

/**
 * 描述　：普通文字消息holder
 */
internal class MessageTextViewHolder(viewBinding: MessageItemTextBinding) :
    ViewBindingHolder<ViewBinding>(viewBinding) {

    fun bindData(bean: MessageInfoBean) {
        (viewBinding as MessageItemTextBinding).run {
            text.text = bean.dataJson
        }
    }
}
