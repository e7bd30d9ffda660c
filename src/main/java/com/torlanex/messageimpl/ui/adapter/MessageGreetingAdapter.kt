/*
 * Lists one category's greetings and marks the chosen row by comparing each holder's adapter
 * position with mSelectedPosition. The edit button shows on every row only when the caller has set
 * the category name to "自定义".
 */
package com.torlanex.messageimpl.ui.adapter

import android.view.View
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageItemGreetingBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.extension.setTextColorRes
import com.torlanex.messageimpl.bean.MessageGreetingBean

/** The greetings of one category; the one in use is marked, and the user's own ("自定义") can be edited. */
class MessageGreetingAdapter : CommonViewBindingAdapter<MessageGreetingBean, MessageItemGreetingBinding>() {

    /**
     * -1 means no row is chosen, so no row is marked until setSelectedPosition is called.
     */
    private var mSelectedPosition = -1
    private var mCategoryName: String? = null

    fun setSelectedPosition(position: Int) {
        mSelectedPosition = position
        // Every row is bound again, because both the old and the new chosen rows change.
        notifyItemRangeChanged(0, itemCount)
    }

    /**
     * Takes effect only at the next binding; nothing is refreshed here.
     */
    fun setCategoryName(categoryName: String) {
        mCategoryName = categoryName
    }

    /**
     * Java callers see this getter as greetings().
     */
    @JvmName("greetings")
    fun getData(): List<MessageGreetingBean> = data

    override fun handleViewData(holder: ViewBindingHolder<MessageItemGreetingBinding>, itemData: MessageGreetingBean) {
        val selected = holder.adapterPosition == mSelectedPosition
        with(holder.viewBinding) {
            tvContent.text = itemData.word
            tvContent.setTextColorRes(if (selected) R.color.scaffold_primary else R.color.scaffold_fg_dark_2)
            ivSelected.visibility = if (selected) View.VISIBLE else View.INVISIBLE
            tvItemEdit.visibility = if (mCategoryName == "自定义") View.VISIBLE else View.GONE
        }
    }
}
