/*
 * Binds each WorkerEntity of the base adapter's dataList into a ChatItemBrowsesMeUserBinding row.
 * The two add methods only forward pages to the base adapter's refresh and load-more calls.
 * Missing fields fall back to empty text or a hidden view.
 */
package com.torlanex.jlongg.main.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ChatItemBrowsesMeUserBinding
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.scaffold.refresh.common.CommonRefreshAdapter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/** Who viewed me (ChatBrowsingMeActivity): one row per viewer, its head, name, work types and when. */
class WorkerListBrowsesMeUserAdapter(val mActivity: FragmentActivity) :
    CommonRefreshAdapter<WorkerEntity, WorkerListBrowsesMeUserAdapter.Holder>() {

    class Holder(val binding: ChatItemBrowsesMeUserBinding) : RecyclerView.ViewHolder(binding.root)

    /** The first page, in place of what was shown. */
    fun addNewDataList(list: List<WorkerEntity>?) = setRefreshData(list)

    /** A further page. */
    fun addData(list: List<WorkerEntity>?) = addLoadMoreData(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ChatItemBrowsesMeUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = dataList[position]
        val option = ImageLoaderOption()
        /**
         * The default avatar is the head's image when loading fails.
         */
        option.resFail = R.drawable.common_img_default_avatar
        ImageLoaderProxy.instance().loadInto(item.user_info?.head_pic, holder.binding.ivHead, option)
        holder.binding.tvName.text = item.user_info?.show_name.orEmpty()
        /**
         * Types are joined with 、, so [A, B] reads A、B.
         */
        holder.binding.tvWorkType.text = item.workTypes.orEmpty().joinToString("、")
        holder.binding.tvWorkType.visibility = if (item.workTypes.isNullOrEmpty()) View.GONE else View.VISIBLE
        /**
         * A view_time under 10,000,000,000 is taken as seconds and multiplied by 1000, so
         * 1,700,000,000 becomes 1,700,000,000,000 ms; larger values are used as milliseconds. It
         * is shown as MM-dd HH:mm in the device's time zone, and a null time leaves the text
         * empty.
         */
        holder.binding.tvTime.text = item.view_time?.let {
            SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(Date(if (it < 10_000_000_000L) it * 1000 else it))
        }.orEmpty()
    }
}
