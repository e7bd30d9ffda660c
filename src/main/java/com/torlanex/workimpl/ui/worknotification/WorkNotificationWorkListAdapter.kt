package com.torlanex.workimpl.ui.worknotification

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.databinding.WorkRecycleItemWorkListBinding
import com.torlanex.workimpl.bean.worklist.NewMessageWorkListEntity
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.findwork.adapter.BaseWorkListAdapter

/**
 * The new-work messages' recruitments: the find-work rows (a tap opens the detail); [showDetail]
 * (the backend's detail_num 1) keeps each row's description, else it is left out; an unread one
 * carries the "new" tip.
 */
class WorkNotificationWorkListAdapter(activity: FragmentActivity, private val showDetail: Boolean) :
    BaseWorkListAdapter(activity) {

    override fun setExtendLayout(viewBinding: WorkRecycleItemWorkListBinding, entity: WorkListEntity, position: Int) {
        if (!showDetail) viewBinding.tvWorkContent.visibility = View.GONE
        viewBinding.tvRecTip.visibility = if ((entity as? NewMessageWorkListEntity.NewWork)?.unReadTip == true) View.VISIBLE else View.GONE
    }
}
