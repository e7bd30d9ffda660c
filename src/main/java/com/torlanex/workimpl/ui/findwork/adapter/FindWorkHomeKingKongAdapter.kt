/*
 * Binds each KingKongConfigBean to its icon cell. A null name shows as empty text. The icon path
 * goes through HandleLoadImageUtils.getLoadUrl before ImageLoaderProxy loads it into ivIcon.
 */
package com.torlanex.workimpl.ui.findwork.adapter

import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemFindWorkKingKongBinding

/** The find-work list's icon row (金刚位): one entry per configured jump, its name under its icon. */
class FindWorkHomeKingKongAdapter : CommonViewBindingAdapter<KingKongConfigBean, WorkItemFindWorkKingKongBinding>() {
    override fun handleViewData(holder: ViewBindingHolder<WorkItemFindWorkKingKongBinding>, itemData: KingKongConfigBean) {
        holder.viewBinding.tvName.text = itemData.name.orEmpty()
        // A new ImageLoaderOption is built for each bind, with workfind_shape_tab_icon set as its
        // placeholder resource. A null or failed icon therefore still leaves the cell drawn with
        // that shape.
        ImageLoaderProxy.instance().loadInto(HandleLoadImageUtils.getLoadUrl(itemData.icon), holder.viewBinding.ivIcon, ImageLoaderOption().apply { resPlaceHolder = R.drawable.workfind_shape_tab_icon })
    }
}
