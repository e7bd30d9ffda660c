/*
 * Lists the work types chosen for a subscription, each row showing a title and a delete icon. The
 * beans live in the dataList inherited from CommonRefreshAdapter: setNewDataList swaps the whole
 * list and addData appends one bean at the end. Tapping the delete icon hands the bean and its
 * position to the listener set through setOnItemClickListener. The adapter removes nothing itself,
 * so the caller must change dataList and notify the adapter.
 */
package com.torlanex.workimpl.ui.subscribe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.torlanex.workimpl.bean.subscribe.SubscribeRecommendWorkMapBean
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import com.jz.scaffold.setEllipsizeEnd
import com.jz.workimpl.R

/**
 * 岗位类型 适配器
 */
class SubscribeAddWorkTypeAdapter :
    CommonRefreshAdapter<SubscribeRecommendWorkMapBean, SubscribeAddWorkTypeAdapter.VH>() {

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView? = v.findViewById(R.id.tv_title)
        var ivDelete: ImageView? = v.findViewById(R.id.iv_delete)
    }

    /**
     * Null until setOnItemClickListener is called, so taps on the delete icon before then do
     * nothing.
     */
    private var onItemClickListener: ((SubscribeRecommendWorkMapBean, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (bean: SubscribeRecommendWorkMapBean, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.work_item_add_work_type, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val dataBean = dataList[position]

        holder.tvTitle?.text = dataBean.title
        holder.tvTitle?.setEllipsizeEnd(6)

        holder.ivDelete?.setOnClickListener {
            // Reads the bean again from dataList at the position captured when the row was bound,
            // rather than using the local dataBean.
            onItemClickListener?.invoke(dataList[position], position)
        }
    }

    /** Shows [list] instead of the current work types. */
    fun setNewDataList(list: List<SubscribeRecommendWorkMapBean>?) = setRefreshData(list)

    /** Adds one work type after the others. */
    fun addData(item: SubscribeRecommendWorkMapBean) {
        dataList.add(item)
        // The new item is last, so its index is size minus one: a list of 3 grows to 4, and index
        // 3 is reported as inserted.
        notifyItemInserted(dataList.size - 1)
    }
}
