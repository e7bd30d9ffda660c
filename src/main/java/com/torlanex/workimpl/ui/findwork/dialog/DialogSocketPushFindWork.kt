/*
 * Shows a bottom-sheet dialog for one pushed job, built from a WorkDetailRepo that must be handed
 * in through showDialog before the dialog is shown. When the view is created, the repo is wrapped
 * in a WorkListEntity and shown as the only item in a list. The dialog also reports the push back
 * by pid, logs a modal-view event and picks the call button label. Tapping the item, the close
 * icon or the call button dismisses the dialog; the call button first opens the job detail page
 * for the same pid.
 */
package com.torlanex.workimpl.ui.findwork.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.repo.WorkRelatedRepository
import com.torlanex.workimpl.ui.findwork.adapter.SocketPushFindWorkDialogAdapter
import com.jz.common.dialog.BaseFragmentDialog
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicClickMap
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.databinding.WorkDialogSocketPushFindWorkBinding

class DialogSocketPushFindWork : BaseFragmentDialog<WorkDialogSocketPushFindWorkBinding>() {
    companion object {
        /**
         * Returns null and shows nothing when there is no activity; otherwise the repo is set
         * before show, so it is in place when onViewCreated runs.
         */
        fun showDialog(activity: FragmentActivity?, workDetailRepo: WorkDetailRepo): DialogSocketPushFindWork? {
            if (activity == null) {
                return null
            }
            val dialogSocketPushFindWork = DialogSocketPushFindWork()
            dialogSocketPushFindWork.setWorkDetailRepo(workDetailRepo)
            // The tag is the activity's class name plus its hash code, so each activity instance
            // gets its own tag.
            dialogSocketPushFindWork.show(activity.fragmentManager, activity.javaClass.simpleName + "@" + activity.hashCode())
            return dialogSocketPushFindWork
        }
    }

    private var mActivity: FragmentActivity? = null
    private var workDetailRepo: WorkDetailRepo? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setBottomShow(savedInstanceState)
        // When the host is not a FragmentActivity, mActivity stays null and initView dismisses at
        // once.
        if (activity is FragmentActivity) {
            mActivity = activity as FragmentActivity
        }
        initView()
    }

    private fun initView() {
        // Both values are needed below: the adapter and the call button use mActivity with !!, and
        // everything else reads the repo.
        if (workDetailRepo == null || mActivity == null) {
            dismiss()
            return
        }
        workDetailRepo?.let {
            val workListEntity = WorkListEntity(
                project = it.project,
                publish_user = it.publish_user,
                features = it.features
            )
            val socketFindWorkDialogAdapter = SocketPushFindWorkDialogAdapter(mActivity!!)
            binding.rvWork.adapter = socketFindWorkDialogAdapter
            socketFindWorkDialogAdapter.setOnItemClickListener(binding.rvWork, intArrayOf())
            // Picking the single job in the list also closes the dialog.
            socketFindWorkDialogAdapter.setOnItemClickCallBack {
                dismiss()
            }
            socketFindWorkDialogAdapter.addData(workListEntity)
        }
        // The pid is sent without waiting for a reply; both the result and any error go to empty
        // handlers.
        WorkRelatedRepository.feedbackMagPushJob(mapOf("pid" to workDetailRepo?.project?.pid)).subscribe({}, {})
        setCllButtonText()
        AppMarKEventUtil.initialize().showModal(getPublicInfoMap("老板急招底部弹窗").apply {
            append("seat", 1)
            append("block", "popup")
            // A missing pid is logged as 0L, and the tags entry is the first info tag or 0 when
            // the list is missing or empty.
            append("pid", workDetailRepo?.project?.pid ?: 0L)
            append("tags", arrayOf(workDetailRepo?.project?.info_tag_list?.firstOrNull() ?: 0))
        })
    }

    private fun setCllButtonText() {
        // Example: free_call_tag 1 gives "免费联系"; pub_type 2 with free_contact_boss_num 0 gives
        // "联系老板". Comparing through toString() matches pub_type 1 whether it is stored as a number
        // or a string. The label is left unchanged when there is no project.
        workDetailRepo?.project?.let {
            binding.tvCall.text = when {
                1 == it.free_call_tag -> "免费联系"
                "1" == it.pub_type.toString() || "2" == it.pub_type.toString() -> {
                    if (it.free_contact_boss_num > 0) {
                        "免费联系"
                    } else {
                        "联系老板"
                    }
                }
                else -> "联系老板"
            }
        }
    }

    private fun setWorkDetailRepo(workDetailRepo: WorkDetailRepo) {
        this.workDetailRepo = workDetailRepo
    }

    override fun getViewBinding(inflater: LayoutInflater, container: ViewGroup?): WorkDialogSocketPushFindWorkBinding {
        return WorkDialogSocketPushFindWorkBinding.inflate(inflater, container, false)
    }

    override fun initEvent(savedInstanceState: Bundle?) {
        //关闭
        binding.ivClose.setOnClickListener {
            dismiss()
        }
        binding.tvCall.setOnClickListener {
            WorkARouteNavigationUtil.navigationWorkDetailActivity(
                activity = mActivity!!,
                pid = workDetailRepo?.project?.pid?.toString() ?: "",
                tabType = 8,
                isAutoCall = true
            )
            // The event name is the button's current text, so it records whichever label
            // setCllButtonText chose.
            AppMarKEventUtil.initialize().clickButton(getPublicClickMap(
                name = binding.tvCall.text.toString(),
                block = "popup",
                seat = 37
            ))
            dismiss()
        }
    }
}
