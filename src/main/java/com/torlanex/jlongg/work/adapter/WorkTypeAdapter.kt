/*
 * Shows recommended work types as selectable rows, with the last row always shown as an "其他" entry
 * instead of its own data. Tapping an ordinary row flips that bean's isCheck in dataList and
 * rebinds the row. Tapping the last row records a click event and opens the subscribe-work-type
 * screen. Each bind resets the image visibility and text colour, so a recycled holder does not
 * keep the previous row's look.
 */
package com.torlanex.jlongg.work.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.R
import com.torlanex.jlongg.main.application.UclientApplication
import com.torlanex.workimpl.bean.subscribe.SubscribeRecommendWorkMapBean
import com.jz.basic.tools.ThemeUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.setEllipsizeEnd
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import com.jz.worki.aroute.WorkARouteNavigationUtil

class WorkTypeAdapter : CommonRefreshAdapter<SubscribeRecommendWorkMapBean, WorkTypeAdapter.VH>() {

    private var onItemClickListener: ((SubscribeRecommendWorkMapBean, Int) -> Unit)? = null

    fun setOnItemClickListener(onItemClickListener: (SubscribeRecommendWorkMapBean, Int) -> Unit) {
        this.onItemClickListener = onItemClickListener
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH {
        return VH(
            LayoutInflater.from(parent.context).inflate(R.layout.item_recommend_work_type, parent, false)
        )
    }

    override fun onBindViewHolder(holder: VH, position: Int) {
        // The bean is also read for the last position but is not used there.
        val recommendWorkMapBean = dataList[position]
        // Example: with five items, positions 0 to 3 are toggleable and position 4 is the "其他"
        // row; a one-item list shows only that row.
        if (position == dataList.size - 1) {
            holder.tvTitle?.text = "其他"
            holder.ivSelect?.visibility = View.GONE
            holder.ivTitle?.visibility = View.VISIBLE
            holder.tvTitle?.setTextColor(
                ThemeUtils.getThemeColor(
                    holder.itemView.context,
                    R.attr.colorPrimary
                )
            )
        } else {
            // Both branches set every view they change, because holders are reused between the
            // last row and ordinary rows.
            holder.ivTitle?.visibility = View.GONE
            holder.tvTitle?.setTextColor(
                UclientApplication.getInstance().resources.getColor(
                    R.color.work_add_type_text_color
                )
            )
            holder.tvTitle?.text = recommendWorkMapBean.title
            holder.tvTitle?.setEllipsizeEnd(6)
            // Selected state lets state-dependent text colours and backgrounds in the layout
            // follow isCheck.
            holder.tvTitle?.isSelected = recommendWorkMapBean.isCheck
            holder.ivSelect?.visibility = if (recommendWorkMapBean.isCheck) View.VISIBLE else View.GONE
        }
        // The listener captures the position from bind time, and is replaced on every bind,
        // including the rebind from notifyItemChanged.
        holder.itemView.setOnClickListener {
            Tracker.onClick(it)
            if (position == dataList.size - 1) {
                AppMarKEventUtil.initialize().clickButton("/find/work", 0, "订阅找活", "main", 1)
                WorkARouteNavigationUtil.navigationSubscribeWorkType("")
            } else {
                // The state is stored on the bean itself, so a selection survives scrolling and
                // rebinding.
                dataList[position].isCheck = !dataList[position].isCheck
                notifyItemChanged(position)
            }
        }
    }

    inner class VH(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The view fields are nullable because findViewById returns null when the inflated layout
         * lacks the id.
         */
        var tvTitle: TextView? = null
        var ivSelect: ImageView? = null
        var ivTitle: ImageView? = null

        init {
            tvTitle = view.findViewById(R.id.tv_title)
            ivSelect = view.findViewById(R.id.iv_select)
            ivTitle = view.findViewById(R.id.iv_title)
        }
    }
}
