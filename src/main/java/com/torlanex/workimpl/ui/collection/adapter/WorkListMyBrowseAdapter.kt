package com.torlanex.workimpl.ui.collection.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.findwork.adapter.BaseWorkListAdapter

/** The recruitments the user looked at (30 days): each row with its delete button. */
class WorkListMyBrowseAdapter(mActivity: FragmentActivity) : BaseWorkListAdapter(mActivity) {

    override fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {
        viewBinding.tvDelete.visibility = View.VISIBLE
    }
}
