/*
 * Lists settings menu rows, each with a title on the left and a value text on the right, and
 * reports a tap on any row through onItemClickListener. The optional dataList goes straight to
 * CommonViewBindingAdapter. isNeedSpace chooses which of two separators a row shows.
 */
package com.torlanex.userimpl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlanex.userimpl.bean.UserSetItemData
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemRvSetBinding

class UserSetAdapter(dataList:List<UserSetItemData?>? = null) : CommonViewBindingAdapter<UserSetItemData, UserItemRvSetBinding>(dataList) {

    /**
     * Set by the owner to handle row taps. While it is null, taps are ignored.
     */
    var onItemClickListener: ((UserSetItemData) -> Unit)? = null

    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewBindingHolder<UserItemRvSetBinding> {
        // Inflates the binding through its static inflate method
        return ViewBindingHolder(
            UserItemRvSetBinding::class.java
                .getDeclaredMethod(
                    "inflate",
                    LayoutInflater::class.java,
                    ViewGroup::class.java,
                    Boolean::class.javaPrimitiveType
                )
                .invoke(
                    UserItemRvSetBinding::class.java,
                    LayoutInflater.from(parent.context),
                    parent,
                    false
                ) as UserItemRvSetBinding
        )
    }

    override fun handleViewData(
        holder: ViewBindingHolder<UserItemRvSetBinding>,
        itemData: UserSetItemData
    ) {
        holder.viewBinding.apply {
            tvSetMenuName.text = itemData.itemTitle
            tvSetMenuValue.text = itemData.rightTitle
            // viewLine and viewSpaceLine are exclusive. When isNeedSpace is true, the space
            // separator shows and the thin line hides; when false, the reverse happens. Each row
            // therefore shows exactly one.
            viewLine.visibility = if (itemData.isNeedSpace) View.GONE else View.VISIBLE
            viewSpaceLine.visibility =
                if (itemData.isNeedSpace) View.VISIBLE else View.GONE
            // The listener is set on every bind, so a recycled row reports its current item and
            // not the one it first showed.
            root.setOnClickListener {
                onItemClickListener?.invoke(itemData)
            }
        }
    }
}
