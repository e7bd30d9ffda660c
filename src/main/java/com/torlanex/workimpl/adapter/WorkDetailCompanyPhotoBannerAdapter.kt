/*
 * Loads each photo URL string into the row's image view through Glide, using the result of
 * HandleLoadImageUtils.getLoadUrl for it.
 */
package com.torlanex.workimpl.adapter

import com.bumptech.glide.Glide
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemDetailCompanyPhotoBannerBinding

/** The detail page's company photo banner: one photo (its URL) a page. */
class WorkDetailCompanyPhotoBannerAdapter :
    CommonViewBindingAdapter<String, WorkItemDetailCompanyPhotoBannerBinding>() {

    override fun handleViewData(holder: ViewBindingHolder<WorkItemDetailCompanyPhotoBannerBinding>, itemData: String) {
        val imageView = holder.viewBinding.ivCompanyPhoto
        // Glide.with(imageView) ties the request to that view, and into replaces any earlier
        // request on a recycled row.
        Glide.with(imageView).load(HandleLoadImageUtils.getLoadUrl(itemData)).into(imageView)
    }
}
