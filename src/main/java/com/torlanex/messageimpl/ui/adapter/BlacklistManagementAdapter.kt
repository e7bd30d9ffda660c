/*
 * Binds one blocked user per row: the name goes straight into its text view, and the head picture
 * is loaded through the image loader after HandleLoadImageUtils turns the stored path into a load
 * address.
 */
package com.torlanex.messageimpl.ui.adapter

import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.messageimpl.R
import com.jz.messageimpl.databinding.MessageItemBlacklistBinding
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.torlanex.messageimpl.bean.BlacklistBean

/** The blocked users: head, name and the remove button (tv_item_remove, handled by the page). */
class BlacklistManagementAdapter : CommonViewBindingAdapter<BlacklistBean, MessageItemBlacklistBinding>() {

    override fun handleViewData(holder: ViewBindingHolder<MessageItemBlacklistBinding>, itemData: BlacklistBean) {
        holder.viewBinding.tvName.text = itemData.name
        // isCircle crops the head into a circle, and resFail shows the placeholder shape when the
        // load fails.
        ImageLoaderProxy.instance().loadInto(
            holder.itemView.context, HandleLoadImageUtils.getLoadUrl(itemData.headPic ?: ""),
            holder.viewBinding.ivHead, ImageLoaderOption().apply { isCircle = true; resFail = R.drawable.message_shape_placeholder }
        )
    }
}
