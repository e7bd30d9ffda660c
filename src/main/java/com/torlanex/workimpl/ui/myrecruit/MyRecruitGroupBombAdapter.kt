package com.torlanex.workimpl.ui.myrecruit

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.jz.common.bean.MyRecruitItemBean
import com.jz.workimpl.R
import com.torlanex.workimpl.ui.findworker.view.published.WorkTopCardPublishedCallbacks

/** The recruitments of the group bomb page, each a "my recruitments" card (MyRecruitViewHolder) without its bomb button. */
class MyRecruitGroupBombAdapter : RecyclerView.Adapter<MyRecruitViewHolder>() {

    private var callbacks: WorkTopCardPublishedCallbacks? = null
    private val items = ArrayList<MyRecruitItemBean>()

    fun setCallBacks(callbacks: WorkTopCardPublishedCallbacks) {
        this.callbacks = callbacks
    }

    /** Shows the given list (a copy of it) in place of the rows shown so far. */
    fun setNewDataList(list: List<MyRecruitItemBean>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        MyRecruitViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.work_item_my_recruit, parent, false))

    override fun onBindViewHolder(holder: MyRecruitViewHolder, position: Int) {
        holder.setData(items[position], callbacks, bypassBomb = true)
    }
}
