/*
 * Shows a bottom-sheet dialog that lists recommended job seekers in a height-capped list. A caller
 * uses the companion showDialog to create the dialog, hand it the worker list and show it. When
 * the view is created, the dialog sets up its bottom placement, fills the adapter with that list
 * and records a modal-shown event. Both a contact callback from the adapter and the close icon can
 * dismiss it.
 */
package com.torlanex.workimpl.ui.popup

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter
import com.jz.basic.tools.DisplayUtils
import com.jz.common.dialog.BaseFragmentDialogKt
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.workimpl.databinding.WorkDialogChatRecommendWorkerListBinding

/**
 * 会话推荐求职者列表弹窗
 *
 */
class DialogChatRecommendWorkerList : BaseFragmentDialogKt<WorkDialogChatRecommendWorkerListBinding>() {

    /**
     * Set only by showDialog before show() runs. It is read once in initView, so a list assigned
     * later is not displayed.
     */
    private var mWorkerList: List<WorkerEntity>? = null

    companion object {
        fun showDialog(activity: FragmentActivity, mWorkerList: List<WorkerEntity>) {
            val dialog = DialogChatRecommendWorkerList()
            dialog.mWorkerList = mWorkerList
            // The fragment tag combines the activity's simple class name and hash code, so it
            // differs between activity instances.
            dialog.show(activity.supportFragmentManager, "${activity.javaClass.simpleName}@${activity.hashCode()}")
        }
    }

    /**
     * Returns 88% of the screen height, truncated; for example, a 2000 px screen gives 1760 px.
     */
    private fun getMaxHeight(): Int {
        return (DisplayUtils.getScreenHeight(activity) * 0.88).toInt()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // setBottomShow runs before initView so that the bottom layout is applied before the list
        // is filled.
        setBottomShow(savedInstanceState)
        initView()

        AppMarKEventUtil.initialize().showModal(MarkCompatUtil.getMarKatPage(), "求职者列表")
    }

    private fun initView() {
        // The cap has to be set before data arrives, so a long list scrolls instead of growing
        // past the limit.
        binding.rvList.setMaxHeight(getMaxHeight())
        val mAdapter = FindWorkerV3Adapter(requireActivity(), 6)
        binding.rvList.setAdapter(mAdapter)
        mAdapter.addNewDataList(mWorkerList)
        mAdapter.setDialogContactListener {
            // The dialog closes only when it is really shown as a dialog and the adapter reports
            // true; a false flag keeps it open.
            if (showsDialog && it) {
                dismiss()
            }
        }
        binding.ivClose.setOnClickListener {
            dismiss()
        }
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogChatRecommendWorkerListBinding {
        return WorkDialogChatRecommendWorkerListBinding.inflate(inflater,container,false)
    }
}
