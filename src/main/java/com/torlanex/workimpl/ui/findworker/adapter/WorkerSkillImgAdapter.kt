/*
 * Shows skill image thumbnails from URL strings, blurred through Glide when useVague is true and
 * otherwise loaded through the image loader proxy. useVague is read at bind time, so changing it
 * affects only rows bound afterwards. Tapping a thumbnail opens the large-image viewer with every
 * URL in data, not just the ones shown, starting at the tapped image's 1-based position.
 */
package com.torlanex.workimpl.ui.findworker.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.utils.HandleLoadImageUtils
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.worki.iservice.IFindWorkerService
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkUserSkillsItemBinding
import jp.wasabeef.glide.transformations.BlurTransformation

class WorkerSkillImgAdapter(val mActivity: Activity) : CommonViewBindingAdapter<String, WorkUserSkillsItemBinding>() {

    override fun onCreateViewBindingHolder(parent: ViewGroup, viewType: Int): ViewBindingHolder<WorkUserSkillsItemBinding> {
        return ViewBindingHolder(WorkUserSkillsItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun handleViewData(holder: ViewBindingHolder<WorkUserSkillsItemBinding>, itemData: String) {
        if (useVague) {
            Glide.with(mActivity).load(HandleLoadImageUtils.getLoadUrl(itemData)).error(R.drawable.common_img_default_fail_skill).placeholder(R.drawable.common_img_default_fail_skill)
                .transform(MultiTransformation(BlurTransformation(55))).
                into(holder.viewBinding.ivUserSkill)
        } else {
            ImageLoaderProxy.instance().loadInto(HandleLoadImageUtils.getLoadUrl(itemData), holder.viewBinding.ivUserSkill, ImageLoaderOption().apply { setResFail(R.drawable.common_img_default_fail_skill) })
        }
        holder.viewBinding.ivUserSkill.setOnClickListener {
            // The position is 1-based and stays 1 if no match is found. With duplicate URLs the
            // last match wins: in [a, b, a], tapping either a gives 3.
            var indexPosition = 1
            val list = arrayListOf<String>()
            data.forEachIndexed { index, datum ->
                if (datum == itemData) indexPosition = index + 1
                // Each entry is passed through getLoadUrl, the same conversion used to load the
                // thumbnails.
                list.add(HandleLoadImageUtils.getLoadUrl(datum))
            }
            ServiceHelper.getServiceProvider(IFindWorkerService::class.java)?.doShowBigImages(mActivity, list, indexPosition)
        }
    }

    override fun getDefItemCount(): Int {
        // The count is capped at four, so data with six URLs shows only the first four. Null or
        // empty data gives zero rows.
        return if (data.isNullOrEmpty()) 0 else if (data.size > 4) 4 else data.size
    }

    var useVague: Boolean = false
}
