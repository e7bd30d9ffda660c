package com.torlanex.workimpl.ui.findwork.adapter

import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.torlanex.workimpl.bean.worklist.WorkListEntity

/** The part-time king-kong page's recruitments: part-time rows (fromSource 2) offering only the quick apply. */
class WorkListPartTimeJobKingKongAdapter(mActivity: FragmentActivity) :
    BaseWorkListAdapter(mActivity, 2, null, null, listOf(), true) {

    override fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {
        changPartTimeJobLayout(viewBinding)
    }
}
