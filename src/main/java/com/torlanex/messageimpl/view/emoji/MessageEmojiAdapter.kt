/*
 * Shows each emoji-panel item as a text cell or as a delete icon. getDefItemViewType picks the
 * type from the item id, onCreateViewBindingHolder inflates the binding for that type, and
 * handleViewData casts the holder's binding back by the same type before filling it, so the two
 * methods must stay in step.
 */
package com.torlanex.messageimpl.view.emoji

import android.view.ViewGroup

import androidx.viewbinding.ViewBinding

import com.torlanex.messageimpl.bean.MessageEmojiBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageItemEmojiDeleteBinding
import com.jz.messageimpl.databinding.MessageItemEmojiTextBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter

class MessageEmojiAdapter : CommonViewBindingAdapter<MessageEmojiBean, ViewBinding>() {



    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<ViewBinding> {
        // Any view type other than VIEW_TYPE_TEXT gets the delete layout, so a new type added here
        // would silently inflate the delete binding.
        return if (viewType == VIEW_TYPE_TEXT) {
            ViewBindingHolder.create(parent, MessageItemEmojiTextBinding::inflate)
        } else {
            ViewBindingHolder.create(parent, MessageItemEmojiDeleteBinding::inflate)
        }
    }

    override fun handleViewData(holder: ViewBindingHolder<ViewBinding>, itemData: MessageEmojiBean) {
        if (holder.itemViewType == VIEW_TYPE_TEXT){
            // The cast holds only because holders of type 1 were inflated with
            // MessageItemEmojiTextBinding; a mismatched type would throw ClassCastException.
            holder.viewBinding.let { it as MessageItemEmojiTextBinding }.root.text = itemData.text
        } else if (holder.itemViewType == VIEW_TYPE_DELETE){
            holder.viewBinding.let { it as MessageItemEmojiDeleteBinding }.ivDelete.setImageResource(
                R.drawable.message_icon_emoji_delete
            )
        }
    }

    override fun getDefItemViewType(position: Int): Int {
        // An id of -1 marks the delete item, for example id -1L gives type 2 while id 5L gives
        // type 1.
        return if (getItem(position).id == -1L) VIEW_TYPE_DELETE else VIEW_TYPE_TEXT
    }

    companion object {
        private const val VIEW_TYPE_TEXT = 1
        private const val VIEW_TYPE_DELETE = 2
    }
}
