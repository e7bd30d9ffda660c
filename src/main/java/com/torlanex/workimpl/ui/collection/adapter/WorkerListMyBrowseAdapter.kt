package com.torlanex.workimpl.ui.collection.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.databinding.WorkV3ItemListFindWorkerBinding
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter

/** The workers the user looked at (30 days): each card with its delete button. The page's child click listener gets only that button. */
class WorkerListMyBrowseAdapter(mActivity: FragmentActivity) : FindWorkerV3Adapter(mActivity) {

    override fun setExpandMethod(binding: WorkV3ItemListFindWorkerBinding, entity: WorkerEntity, position: Int) {
        binding.viewTopLine.visibility = if (position == 0) View.VISIBLE else View.GONE
        binding.tvBtnCall.visibility = View.GONE
        binding.ivItemClose.visibility = View.VISIBLE
        addOnItemChildClickListener(entity, binding.ivItemClose)
    }
}
