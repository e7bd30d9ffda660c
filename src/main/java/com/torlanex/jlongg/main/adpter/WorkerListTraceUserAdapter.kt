/*
 * Binds each WorkerEntity of the base adapter's dataList into a ChatItemTraceUserBinding row with
 * a check box, avatar, name and work types. The add methods forward pages to the base adapter's
 * refresh and load-more calls.
 */
package com.torlanex.jlongg.main.adpter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ChatItemTraceUserBinding
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.jz.basic.imageloader.ImageLoaderOption
import com.jz.basic.imageloader.ImageLoaderProxy
import com.jz.scaffold.refresh.common.CommonRefreshAdapter

/** The workers to follow up on (TraceUserSelectorActivity): head, name, work types, checked or not. */
class WorkerListTraceUserAdapter(val mActivity: FragmentActivity) :
    CommonRefreshAdapter<WorkerEntity, WorkerListTraceUserAdapter.Holder>() {

    class Holder(val binding: ChatItemTraceUserBinding) : RecyclerView.ViewHolder(binding.root)

    /**
     * Returns the adapter's own list, not a copy, so a change to an entry's isTraceCheck made here
     * shows once the row is rebound.
     */
    val data: MutableList<WorkerEntity> get() = dataList

    /** The first page, in place of what was shown. */
    fun addNewDataList(list: List<WorkerEntity>?) = setRefreshData(list)

    /** A further page. */
    fun addData(list: List<WorkerEntity>?) = addLoadMoreData(list)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(ChatItemTraceUserBinding.inflate(LayoutInflater.from(parent.context), parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val item = dataList[position]
        // Ticked only when isTraceCheck is exactly 1; 0 or any other value shows the empty box.
        holder.binding.ivCheck.setImageResource(
            if (item.isTraceCheck == 1) R.drawable.scaffold_vector_ic_checkbox_tick_selected
            else R.drawable.scaffold_vector_ic_checkbox_tick_normal
        )
        val option = ImageLoaderOption()
        option.resFail = R.drawable.common_img_default_avatar
        // The head image falls back to the default avatar when loading fails.
        ImageLoaderProxy.instance().loadInto(item.user_info?.head_pic, holder.binding.ivHead, option)
        holder.binding.tvName.text = item.user_info?.show_name.orEmpty()
        // Types are joined with 、, so [A, B] reads A、B; when the list is null or empty the text is
        // hidden.
        holder.binding.tvWorkType.text = item.workTypes.orEmpty().joinToString("、")
        holder.binding.tvWorkType.visibility = if (item.workTypes.isNullOrEmpty()) View.GONE else View.VISIBLE
    }
}
