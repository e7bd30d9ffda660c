package com.torlanex.workimpl.ui.interactive.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.worklist.WorkerEntity

/** Workers' cards on the interactions page: name, work types and self-introduction. */
open class InteractiveWorkerListAdapter(activity: FragmentActivity) : InteractiveListAdapter<WorkerEntity>(activity) {
    override val itemLayout: Int = R.layout.work_item_interactive_worker

    override fun bind(itemView: View, item: WorkerEntity) {
        val user = item.user_info
        itemView.findViewById<TextView>(R.id.tv_name).text = user?.show_name ?: ""
        itemView.findViewById<TextView>(R.id.tv_work_types).text = item.workTypes.orEmpty().joinToString("、")
        itemView.findViewById<TextView>(R.id.tv_intro).text =
            user?.introduce_info?.takeIf { it.is_show == 1 }?.introduce ?: ""
    }
}

/** 新牛人: workers new for the recruiter's recruitments. */
class InteractiveNewWorkerAdapter(activity: FragmentActivity) : InteractiveWorkerListAdapter(activity)

/** 我看过: the workers' cards the recruiter viewed in the last 30 days. */
class InteractiveViewedResumesAdapter(activity: FragmentActivity) : InteractiveWorkerListAdapter(activity)

/** 看过我 (recruiter): the workers who viewed the recruiter's recruitments. */
class InteractiveViewedMeWorkerAdapter(activity: FragmentActivity) : InteractiveWorkerListAdapter(activity)
