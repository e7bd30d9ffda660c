/*
 * Lists recommended work types as selectable tiles. Selection lives in each bean's isCheck flag:
 * binding marks the tile's frame as selected and shows the check icon only when the flag is true.
 * A tap reports the bean and its position to the listener but changes no state here. The caller
 * must therefore flip isCheck and rebind the row for the tile to change. setNewDataList replaces
 * the whole list.
 */
package com.torlanex.workimpl.ui.subscribe.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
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
class SubscribeWorkTypeAdapter :
    CommonRefreshAdapter<SubscribeRecommendWorkMapBean, SubscribeWorkTypeAdapter.VH>() {

    inner class VH(v: View) : RecyclerView.ViewHolder(v) {
        var tvTitle: TextView? = v.findViewById(R.id.tv_title)
        var ivSelect: ImageView? = v.findViewById(R.id.iv_select)
        var tvLayout: FrameLayout? = v.findViewById(R.id.tv_layout)
    }

    /**
     * Null until setOnItemClickListener is called, so taps made before that are ignored.
     */
    private var onItemClickListener: ((SubscribeRecommendWorkMapBean, Int) -> Unit)? = null

    fun setOnItemClickListener(listener: (bean: SubscribeRecommendWorkMapBean, position: Int) -> Unit) {
        onItemClickListener = listener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.work_item_recommend_work_type, parent, false)
        return VH(v)
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        val dataBean = dataList[position]

        holder.tvTitle?.text = dataBean.title
        holder.tvTitle?.setEllipsizeEnd(6)

        //设置背景
        holder.tvLayout?.isSelected = dataBean.isCheck
        // GONE rather than INVISIBLE, so an unchecked tile keeps no space for the icon.
        holder.ivSelect?.visibility = if (dataBean.isCheck) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            // Reads dataList at the position captured during binding, not the local dataBean.
            onItemClickListener?.invoke(dataList[position], position)
        }
    }

    /** Shows [list] instead of the current work types. */
    fun setNewDataList(list: List<SubscribeRecommendWorkMapBean>?) = setRefreshData(list)
}
