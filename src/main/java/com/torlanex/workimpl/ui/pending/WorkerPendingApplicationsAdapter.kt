package com.torlanex.workimpl.ui.pending

import android.view.View
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.workimpl.databinding.WorkItemPendingApplicationsBinding
import com.torlanex.workimpl.util.WorkUtil

/**
 * The pending applications' cards, one a page: who applied (head, name, work types, a link to the
 * card) once the item's data arrived ([PendingApplicationsBean.Item.load]); before that the retry
 * block (btn_empty_button), which the page answers by loading the card again.
 */
class WorkerPendingApplicationsAdapter : CommonViewBindingAdapter<PendingApplicationsBean.Item, WorkItemPendingApplicationsBinding>() {

    override fun handleViewData(holder: ViewBindingHolder<WorkItemPendingApplicationsBinding>, itemData: PendingApplicationsBean.Item) {
        val binding = holder.viewBinding
        val worker = itemData.workerInfo
        binding.llWorker.visibility = if (itemData.load) View.VISIBLE else View.GONE
        binding.retryView.root.visibility = if (itemData.load) View.GONE else View.VISIBLE
        binding.retryView.tvEmptyTips.text = "报名信息加载中"
        binding.retryView.btnEmptyButton.text = "重新加载"
        if (!itemData.load || worker == null) return
        WorkUtil.setRoundHeadImage(binding.root.context, binding.ivUserHead, worker.headPic)
        binding.tvName.text = worker.name.orEmpty()
        binding.tvWorkTypes.text = worker.workTypes.orEmpty().joinToString("、") { it.name }
    }
}
