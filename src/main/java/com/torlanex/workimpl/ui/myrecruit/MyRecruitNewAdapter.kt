package com.torlanex.workimpl.ui.myrecruit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.ui.findworker.view.published.WorkTopCardPublishedCallbacks
import com.jz.common.bean.MyRecruitItemBean
import com.jz.workimpl.R

/**
 * The rows of one "my recruitments" tab, each bound by MyRecruitViewHolder. Before the VIP status
 * is known (refreshVipStatus), and while it is not VIP, a tap on a VIP recruitment's equity strip
 * opens the VIP page (vipH5ClickAction).
 */
class MyRecruitNewAdapter : RecyclerView.Adapter<MyRecruitViewHolder>() {

    var callbacks: WorkTopCardPublishedCallbacks? = null
    var event: TrackEventCallbacks? = null
    var vipH5ClickAction: (() -> Unit)? = null

    private val items = ArrayList<MyRecruitItemBean>()
    private var isVip = false

    /** Shows the given list (a copy of it) in place of the rows shown so far. */
    fun addNewDataList(list: List<MyRecruitItemBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun refreshVipStatus(vip: Boolean) {
        isVip = vip
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyRecruitViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.work_item_my_recruit, parent, false))

    override fun onBindViewHolder(holder: MyRecruitViewHolder, position: Int) {
        val bean = items[position]
        holder.setData(bean, callbacks, event)
        holder.item.findViewById<android.view.View>(R.id.ll_enterprise)?.setOnClickListener {
            if (!isVip && bean.pub_type == 2) vipH5ClickAction?.invoke()
        }
        event?.display?.invoke(bean)
    }
}
