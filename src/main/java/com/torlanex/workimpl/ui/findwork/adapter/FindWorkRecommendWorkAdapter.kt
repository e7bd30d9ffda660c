/*
 * Binds a list of recommended work types in which every row but the last toggles a checked state,
 * and the last row is a fixed "其他" entry. Normal rows show selection through the title color, the
 * selected state of the text and layout, and a check icon, all driven by each bean's isCheck flag.
 * Clicking a normal row flips isCheck in the adapter's data and rebinds only that row. Clicking
 * the last row logs a click event and opens the subscription work type screen. In both cases the
 * optional item click listener is called afterwards.
 */
package com.torlanex.workimpl.ui.findwork.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import com.torlanex.workimpl.bean.subscribe.SubscribeRecommendWorkMapBean
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.basic.tools.ThemeUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.scaffold.setEllipsizeEnd
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkRecycleItemWorkListFindWorkRecommendWorkBinding

/**
 * 发现页面推荐的工作类型适配器
 *
 */
class FindWorkRecommendWorkAdapter(val mContext: Context) :
    CommonViewBindingAdapter<SubscribeRecommendWorkMapBean, WorkRecycleItemWorkListFindWorkRecommendWorkBinding>() {

    /**
     * Optional callback that runs after the adapter's own click handling. While it is null, clicks
     * still toggle rows or navigate.
     */
    private var onItemClickListener: ((item: SubscribeRecommendWorkMapBean, position: Int) -> Unit)? =
        null

    fun setOnItemClickListener(listener: (item: SubscribeRecommendWorkMapBean, position: Int) -> Unit) {
        this.onItemClickListener = listener
    }

    override fun handleViewData(
        holder: ViewBindingHolder<WorkRecycleItemWorkListFindWorkRecommendWorkBinding>,
        itemData: SubscribeRecommendWorkMapBean
    ) {
        // The position is read once at bind time and captured by the click listener below, so the
        // listener uses the position the row had when it was last bound. With 5 items, position 4
        // is the "other" row.
        val currentItemPosition = holder.adapterPosition
        // The last item's own title is not shown. That row always reads "其他" in the theme primary
        // color and has no check icon.
        if (currentItemPosition == data.size - 1) {//最后一个item
            holder.viewBinding.tvTitle.text = "其他"
            holder.viewBinding.tvTitle.isSelected = false
            holder.viewBinding.titleLayout.isSelected = false
            holder.viewBinding.ivSelect.visibility = View.GONE
            holder.viewBinding.ivTitle.visibility = View.VISIBLE
            holder.viewBinding.tvTitle.setTextColor(
                ThemeUtils.getThemeColor(
                    mContext,
                    R.attr.colorPrimary
                )
            )
        } else {
            holder.viewBinding.ivTitle.visibility = View.GONE
            holder.viewBinding.tvTitle.setTextColor(
                ContextCompat.getColor(
                    mContext,
                    R.color.work_add_type_text_color
                )
            )
            holder.viewBinding.tvTitle.text = itemData.title
            holder.viewBinding.tvTitle.setEllipsizeEnd(6)

            holder.viewBinding.tvTitle.isSelected = itemData.isCheck
            // Checked rows use the theme primary color and unchecked rows use a fixed color
            // resource. This replaces the color set just above.
            if (itemData.isCheck) {
                holder.viewBinding.tvTitle.setTextColor(
                    ThemeUtils.getThemeColor(
                        mContext,
                        R.attr.colorPrimary
                    )
                )
            } else {
                holder.viewBinding.tvTitle.setTextColor(
                    ContextCompat.getColor(
                        mContext,
                        R.color.common_color_333333
                    )
                )
            }
            holder.viewBinding.titleLayout.isSelected = itemData.isCheck
            holder.viewBinding.ivSelect.visibility = if (itemData.isCheck) View.VISIBLE else View.GONE

        }

        holder.itemView.setOnClickListener {
            if (currentItemPosition == data.size - 1) {//最后一个item
                AppMarKEventUtil.initialize()
                    .clickButton(
                        "/find/work",
                        0,
                        "订阅找活",
                        "main",
                        1
                    )
                WorkARouteNavigationUtil.navigationSubscribeWorkType("")
            } else {
                // The bean is changed in place and only this row is rebound, so the selection
                // lives in the data list rather than in the views.
                data[currentItemPosition].isCheck = !data[currentItemPosition].isCheck
                notifyItemChanged(currentItemPosition)
            }
            // This runs for both kinds of row and after the toggle, so the listener sees the new
            // isCheck value.
            onItemClickListener?.invoke(data[currentItemPosition], currentItemPosition)
        }
    }

    /**
     * Passing false for attach lets the RecyclerView add the inflated view itself. The binding is
     * then wrapped in a ViewBindingHolder.
     */
    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewBindingHolder<WorkRecycleItemWorkListFindWorkRecommendWorkBinding> {
        // 通过反射调用生成的 inflate(LayoutInflater, ViewGroup, boolean)
        val binding = WorkRecycleItemWorkListFindWorkRecommendWorkBinding::class.java
            .getDeclaredMethod(
                "inflate",
                LayoutInflater::class.java,
                ViewGroup::class.java,
                Boolean::class.javaPrimitiveType
            )
            .invoke(
                WorkRecycleItemWorkListFindWorkRecommendWorkBinding::class.java,
                LayoutInflater.from(parent.context),
                parent,
                false
            ) as WorkRecycleItemWorkListFindWorkRecommendWorkBinding
        return ViewBindingHolder(binding)
    }
}
