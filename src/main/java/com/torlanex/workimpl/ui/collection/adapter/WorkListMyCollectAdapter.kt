/*
 * Reuses the shared recruitment row and, through the base adapter's setExtendLayout hook, only
 * adds the cancel-collection button.
 */
package com.torlanex.workimpl.ui.collection.adapter

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.findwork.adapter.BaseWorkListAdapter

/** The recruitments the user collected: each row with its "cancel collection" button. */
class WorkListMyCollectAdapter(mActivity: FragmentActivity) : BaseWorkListAdapter(mActivity) {

    /**
     * Sets VISIBLE for every entity and position, and nothing here hides it again.
     */
    override fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {
        viewBinding.tvCancelCollect.visibility = View.VISIBLE
    }
}
