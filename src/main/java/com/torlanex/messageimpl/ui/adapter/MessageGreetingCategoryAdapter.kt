/*
 * Shows category strings as text rows and highlights at most one of them: the row at the selected
 * position. setSelectedPosition stores the index and rebinds the rows. handleViewData then
 * compares each holder's adapter position with that index to choose highlighted or plain colors.
 * Rows are inflated by a reflective call to the binding's static inflate method.
 */
package com.torlanex.messageimpl.ui.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageItemGreetingCategoryBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.extension.setBackgroundColorRes
import com.jz.scaffold.extension.setTextColorRes

class MessageGreetingCategoryAdapter :
    CommonViewBindingAdapter<String, MessageItemGreetingCategoryBinding>() {

    /**
     * Selected index. It starts at 0, so the first row is highlighted before any selection is
     * made.
     */
    private var mPosition = 0

    //设置选中位置
    fun setSelectedPosition(position: Int) {
        mPosition = position
        // Rebinds every row, not just the new one, so the row that was highlighted before is
        // redrawn in plain colors.
        notifyItemRangeChanged(0, getDefItemCount())
    }

    override fun handleViewData(
        holder: ViewBindingHolder<MessageItemGreetingCategoryBinding>,
        itemData: String
    ) {
        // The item's root view is cast to TextView, so the layout root must be a TextView or
        // binding throws.
        with(holder.itemView as TextView) {
            text = itemData
            if (mPosition == holder.adapterPosition) {
                setBackgroundColorRes(R.color.scaffold_fg_light_1)
                setTextColorRes(R.color.scaffold_primary)
            } else {
                // Holders are recycled, so the background must be cleared here or a reused row
                // would keep an old highlight.
                background = null
                setTextColorRes(R.color.scaffold_fg_dark_3)
            }
        }
    }

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<MessageItemGreetingCategoryBinding> {
        val clazz = MessageItemGreetingCategoryBinding::class.java
        // Looks up the static inflate(LayoutInflater, ViewGroup, boolean) by reflection, then
        // invokes it with attachToParent false.
        val method = clazz.getDeclaredMethod(
            "inflate",
            LayoutInflater::class.java,
            ViewGroup::class.java,
            Boolean::class.javaPrimitiveType
        )
        return ViewBindingHolder(
            method.invoke(clazz, LayoutInflater.from(parent.context), parent, false) as MessageItemGreetingCategoryBinding
        )
    }
}
