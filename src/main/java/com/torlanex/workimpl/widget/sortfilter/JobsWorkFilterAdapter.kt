package com.torlanex.workimpl.widget.sortfilter

import androidx.core.content.ContextCompat
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.bean.MyRecruitItemBean
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkItemJobsWorkFilterBinding

/**
 * The user's recruitments of [com.torlanex.workimpl.widget.sortfilter.popup.JobsWorkTypeFilterPopup]:
 * each by its title, with its place where the list marks it (showCity); the marked one (isSected)
 * in the primary colour.
 */
class JobsWorkFilterAdapter : CommonViewBindingAdapter<MyRecruitItemBean, WorkItemJobsWorkFilterBinding>() {

    val dataList: MutableList<MyRecruitItemBean> get() = data

    override fun handleViewData(holder: ViewBindingHolder<WorkItemJobsWorkFilterBinding>, itemData: MyRecruitItemBean) {
        val title = holder.viewBinding.tvJobTitle
        val place = itemData.location?.takeIf { itemData.showCity && it.isNotEmpty() }
        title.text = if (place == null) itemData.pro_title ?: "" else "${itemData.pro_title ?: ""}（$place）"
        title.setTextColor(
            ContextCompat.getColor(
                title.context, if (itemData.isSected) R.color.scaffold_primary else R.color.scaffold_color_333333
            )
        )
    }
}
