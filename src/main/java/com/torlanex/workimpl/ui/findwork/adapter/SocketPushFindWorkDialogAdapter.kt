package com.torlanex.workimpl.ui.findwork.adapter

import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.torlanex.workimpl.bean.worklist.WorkListEntity

/**
 * The recruitment the socket pushes to find work ("老板急招" sheet): one row as in the find-work
 * list, without the list's close button and margins (the sheet has its own).
 */
class SocketPushFindWorkDialogAdapter(mActivity: FragmentActivity) : BaseWorkListAdapter(mActivity, 1) {

    override fun setItemMargin(binding: WorkRecycleItemWorkListBinding, marginStart: Int, marginEnd: Int) {
        super.setItemMargin(binding, 0, 0)
    }

    override fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {
        viewBinding.flRec.visibility = android.view.View.GONE
    }
}
