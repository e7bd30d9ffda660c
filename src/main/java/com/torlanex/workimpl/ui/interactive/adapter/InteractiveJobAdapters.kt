package com.torlanex.workimpl.ui.interactive.adapter

import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.torlanex.workimpl.bean.worklist.WorkListEntity

/** Recruitments on the interactions page: title and place; a tap opens the recruitment. */
open class InteractiveJobListAdapter(activity: FragmentActivity) : InteractiveListAdapter<WorkListEntity>(activity) {
    override val itemLayout: Int = R.layout.work_item_divert_page_job

    override fun bind(itemView: View, item: WorkListEntity) {
        val work = item.work_info ?: item.project
        itemView.findViewById<TextView>(R.id.tv_title).text = work?.pro_title ?: work?.pro_description ?: ""
        itemView.findViewById<TextView>(R.id.tv_address).text = work?.address ?: work?.city?.city_name ?: ""
    }

    override fun onItemClick(item: WorkListEntity) {
        val pid = item.work_info?.pid ?: item.project?.pid ?: item.id
        WorkARouteNavigationUtil.navigationWorkDetailActivity(activity, pid.toString())
    }
}

/** 新岗位: recruitments new since the worker last looked. */
class InteractiveNewJobAdapter(activity: FragmentActivity) : InteractiveJobListAdapter(activity)

/** 我看过: the recruitments the worker viewed in the last 30 days. */
class InteractiveViewedJobsAdapter(activity: FragmentActivity) : InteractiveJobListAdapter(activity)
