/*
 * Binds each PermissionManagementItemBean to its row, with the title and description as given and
 * a status text chosen by granted.
 */
package com.torlanex.userimpl.ui.permission

import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemPermissionManagementBinding

/** A permission's row: what it is for, and 已开启 or 去设置. */
class PermissionManagementAdapter : CommonViewBindingAdapter<PermissionManagementItemBean, UserItemPermissionManagementBinding>() {

    override fun handleViewData(holder: ViewBindingHolder<UserItemPermissionManagementBinding>, itemData: PermissionManagementItemBean) {
        holder.viewBinding.tvTitle.text = itemData.title
        holder.viewBinding.tvDesc.text = itemData.description
        // granted comes from PermissionManagementViewModel's item, and it is false as soon as any
        // of the row's permissions is in the denied list.
        holder.viewBinding.tvStatus.text = if (itemData.granted) "已开启" else "去设置"
    }
}
