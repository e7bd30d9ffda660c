/*
 * A RecyclerView that keeps its own list of JobTrickBean items and its own adapter, and shows each
 * item as a row with a title, a subtitle and a button label. The label depends on the item's
 * status. addData replaces the whole list and redraws it. A tap on a row is passed to the listener
 * given to setOnItemClickListener.
 */
package com.torlanex.workimpl.ui.workdetail

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.jz.common.bean.JobTrickBean
import com.jz.scaffold.textview.CustomBoldTextView
import com.jz.workimpl.R

class WorkDetailOtherKitView(context: Context, attrs: AttributeSet?) :
    RecyclerView(context, attrs) {
    private val listData = mutableListOf<JobTrickBean>()
    /**
     * The adapter's getItemCount reads listData directly, so the row count always follows this
     * view's list.
     */
    private val workKitsAdapter = WorkDetailKitsAdapter(listData)
    private var onKitsItemClickListener: ((JobTrickBean) -> Unit)? = null

    init {
        adapter = workKitsAdapter
    }

    fun setOnItemClickListener(listener: (JobTrickBean) -> Unit) {
        this.onKitsItemClickListener = listener
    }

    @SuppressLint("NotifyDataSetChanged")
    fun addData(type: List<JobTrickBean>?) {
        // The list is cleared even when the argument is null, but only a non-null list triggers a
        // notify call.
        if (listData.isNotEmpty()) {
            listData.clear()
        }
        type?.let {
            listData.addAll(it)
            workKitsAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Rebinds rows 0 to size minus one without replacing the data, for example to refresh button
     * labels after item statuses change. An empty list skips the call.
     */
    fun notifyDataSetChanged() {
        if (listData.isNotEmpty())
            workKitsAdapter.notifyItemRangeChanged(0, listData.size)
    }

    inner class WorkDetailKitsAdapter(data: MutableList<JobTrickBean>) :
        BaseQuickAdapter<JobTrickBean, BaseViewHolder>(R.layout.work_item_detail_other_kits_item, data) {

        override fun convert(helper: BaseViewHolder, item: JobTrickBean) {
            helper.getView<CustomBoldTextView>(R.id.tv_kit_other_title).text = (item.name ?: "")
            helper.getView<AppCompatTextView>(R.id.tv_kit_content).text = (item.sub_name ?: "")
            // A true status shows button_2; otherwise the row shows button.
            helper.getView<AppCompatTextView>(R.id.tv_kit_button).text =
                if (item.status) item.button_2 else item.button

            // The listener is read at click time, so a listener set after the rows are bound still
            // receives taps.
            helper.itemView.setOnClickListener {
                Tracker.onClick(it)
                onKitsItemClickListener?.invoke(item)
            }
        }

        override fun getItemCount(): Int {
            return if (listData.isEmpty()) 0 else listData.size
        }
    }
}
