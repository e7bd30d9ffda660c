/*
 * Binds shield and filter setting rows: icon, title, content, an optional section heading and an
 * optional switch whose position is derived from the item's openState. The adapter never changes
 * openState itself. Switch taps, and taps on rows without a switch, pass the item to
 * onItemClickListener, so its owner must update the data and rebind.
 */
package com.torlanex.userimpl.ui.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.torlanex.userimpl.bean.ShieldFilterSettingItemBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.ThemeUtils
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemShieldFilterLayoutBinding

class ShieldFilterSettingAdapter : CommonViewBindingAdapter<ShieldFilterSettingItemBean, UserItemShieldFilterLayoutBinding>(){

    // Inflates the binding through its static inflate method
    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<UserItemShieldFilterLayoutBinding> =
        ViewBindingHolder(
            UserItemShieldFilterLayoutBinding::class.java
                .getDeclaredMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(UserItemShieldFilterLayoutBinding::class.java, LayoutInflater.from(parent.context), parent, false) as UserItemShieldFilterLayoutBinding
        )

    /**
     * Receives the tapped item. While it is null, taps do nothing.
     */
    var onItemClickListener: ((ShieldFilterSettingItemBean) -> Unit)? = null

    override fun handleViewData(holder: ViewBindingHolder<UserItemShieldFilterLayoutBinding>, itemData: ShieldFilterSettingItemBean) {
        holder.viewBinding.apply {
            ivIcon.setImageDrawable(ThemeUtils.getDrawable(holder.itemView.context,itemData.icon))
            tvTitle.text = itemData.title
            tvContent.text = itemData.content

            switchFindJobBtn.setOnTouch(true)
            // The displayed position is computed from openState on each bind rather than stored;
            // see switchButtonIsOpen.
            switchFindJobBtn.setOpened(switchButtonIsOpen(itemData))
            switchFindJobBtn.visibility = if(itemData.showSwitchView) View.VISIBLE else View.GONE
            tvSortTitle.text = itemData.sortTitle
            // An empty sortTitle hides the heading, so only items that carry a title show one.
            tvSortTitle.visibility = if(itemData.sortTitle.isNotEmpty()) View.VISIBLE else View.GONE
            holder.viewBinding.switchFindJobBtn.setOnClickListener {
                onItemClickListener?.invoke(itemData)
            }
            // A row without a switch opens its own page (itemType): the whole row reports the tap.
            root.setOnClickListener { if (!itemData.showSwitchView) onItemClickListener?.invoke(itemData) }
        }
    }

    /**
     * Maps openState to the switch position. For setKey "is_show" the meaning is inverted:
     * openState 0 shows the switch on and 1 shows it off. For any other key, 1 means on and every
     * other value, such as 0 or 2, means off.
     */
    fun switchButtonIsOpen(itemData: ShieldFilterSettingItemBean): Boolean {
        if(itemData.setKey == "is_show"){
            return itemData.openState == 0
        }
        return itemData.openState == 1
    }
}
