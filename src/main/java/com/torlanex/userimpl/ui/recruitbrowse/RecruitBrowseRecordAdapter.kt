/*
 * Binds each browsed recruitment post into a row showing its title, description, a star rating
 * with score text, a view count and an unread badge. handleViewData sets every visibility from the
 * item's fields on each bind, so a reused row never keeps state from a previous item. Tapping a
 * row records a click event with the row position and opens the post's web page by pid. It then
 * clears red_num and rebinds that row so the badge disappears.
 */
package com.torlanex.userimpl.ui.recruitbrowse

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bytedance.applog.tracker.Tracker
import com.jz.basic.recyclerview.viewholder.ViewBindingHolder
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.webview.H5Helper
import com.jz.common.webview.H5ParamsBean
import com.jz.scaffold.adapter.CommonViewBindingAdapter
import com.jz.userimpl.databinding.UserItemRecruitBrowseRecordAdapterBinding

/**
 * <pre>
 *     desc   : 招工信息浏览记录 adapter
 * </pre>
 */
class RecruitBrowseRecordAdapter : CommonViewBindingAdapter<MyPublishRecruitBean.ProjectListBean, UserItemRecruitBrowseRecordAdapterBinding>() {
    override fun onCreateViewBindingHolder(
        parent: ViewGroup,
        viewType: Int
    ): ViewBindingHolder<UserItemRecruitBrowseRecordAdapterBinding> {
        return ViewBindingHolder(
            UserItemRecruitBrowseRecordAdapterBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun handleViewData(
        holder: ViewBindingHolder<UserItemRecruitBrowseRecordAdapterBinding>,
        itemData: MyPublishRecruitBean.ProjectListBean
    ) {
        itemData?.let { item ->
            holder.viewBinding.tvRecruitName.text = item.pro_title

            // approval_integral is text: "4.5" gives 4.5 stars and "4.5分", while a value that
            // fails toFloat falls back to zero stars and "0分".
            try {
                holder.viewBinding.ratingBar.setStarMark(item.approval_integral.toFloat())
                holder.viewBinding.txtScore.text = item.approval_integral + "分"
            } catch (e: Exception) {
                holder.viewBinding.ratingBar.setStarMark(0f)
                holder.viewBinding.txtScore.text = "0分"
            }

            holder.viewBinding.ratingBar.setIntegerMark(false)
            holder.viewBinding.txtRecruitInfo.text = item.pro_description

            // A zero view count hides both the count and the unread badge, whatever red_num holds.
            if (item.viewNum == 0) {
                holder.viewBinding.tvLookNum.visibility = View.GONE
                holder.viewBinding.txtUnread.visibility = View.GONE
            } else {
                holder.viewBinding.tvLookNum.visibility = View.VISIBLE
                holder.viewBinding.tvLookNum.text = "被查看" +item.viewNum + "次"
                if (item.red_num == 0) {
                    holder.viewBinding.txtUnread.visibility = View.GONE
                } else {
                    holder.viewBinding.txtUnread.visibility = View.VISIBLE
                    // The badge caps at two digits, so 150 unread shows "99+" and 42 shows "42".
                    holder.viewBinding.txtUnread.text =
                        if (item.red_num > 99) "99+" else item.red_num.toString()
                }
            }

            // is_show_integral is compared as a Double, so only exactly 1.0 shows the recognition
            // block.
            holder.viewBinding.llRecognition.visibility = if (item.is_show_integral == 1.0) View.VISIBLE else View.GONE

            holder.itemView.setOnClickListener {
                Tracker.onClick(it)
                AppMarKEventUtil.initialize().clickRecruitmentInfo(
                    "/user/recruit/info/view/history",
                    item.pid,
                    null,
                    holder.adapterPosition,
                    -1
                )

                val bean = H5ParamsBean("https://h5.app.example/" +
                        "watch/user/recruit?" +
                        "pid=${item.pid}")
                H5Helper.openH5Page(holder.itemView.context,
                    bean,
                    null)

                // 设置未读数据为0
                item.red_num = 0
                // red_num is cleared on the item object itself, and notifying the change rebinds
                // the row so the badge hides without reloading the list.
                notifyItemChanged(holder.layoutPosition)
            }
        }
    }
}
