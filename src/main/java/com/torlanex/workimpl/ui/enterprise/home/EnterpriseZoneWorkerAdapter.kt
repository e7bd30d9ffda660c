package com.torlanex.workimpl.ui.enterprise.home

import android.view.View
import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.databinding.WorkRecycleItemListWorkerBinding
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.findwork.adapter.BaseListWorkerAdapter

/**
 * The zone's worker cards on the find-worker rows; the page type and zone id go with a card's tap
 * (page_type, eid), and a desensitised zone (vague) shows no head pictures. The rows have no extra
 * bottom part.
 */
class EnterpriseZoneWorkerAdapter(activity: FragmentActivity) : BaseListWorkerAdapter(activity) {

    @JvmName("assignPageType")
    fun setPageType(type: Int) {
        pageType = type
    }

    @JvmName("assignSpecialId")
    fun setSpecialId(id: Long) {
        specialId = id
    }

    @JvmName("assignUseVague")
    fun setUseVague(vague: Boolean) {
        useVague = vague
    }

    override fun setBottomLayout(binding: WorkRecycleItemListWorkerBinding, entity: WorkerEntity) {
        binding.llExtend.visibility = View.GONE
    }
}
