/*
 * A popup that lists MyRecruitItemBean entries and passes the tapped one to the registered
 * callback, then closes. initView inflates the layout, creates the adapter and makes the outside
 * area dismiss the popup. setDataList sizes the list and then fills the adapter, so it only works
 * once initView has set recyclerView.
 */
package com.torlanex.workimpl.widget.sortfilter.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.widget.sortfilter.JobsWorkFilterAdapter
import com.jz.basic.tools.DisplayUtils
import com.jz.common.bean.MyRecruitItemBean
import com.jz.scaffold.attachOnItemClickListener
import com.jz.workimpl.R

class JobsWorkTypeFilterPopup(context: Context) : BaseSortFilterPopup(context) {
    private var mSelectedCallback: ((MyRecruitItemBean) -> Unit)? = null
    private var recyclerView: RecyclerView? = null
    var mFilterAdapter: JobsWorkFilterAdapter? = null

    override fun initView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.work_popup_jobs_work_filter, null, false)
        initRvSortView(view)
        view.findViewById<View>(R.id.view_outside).setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        return view
    }

    /**
     * The list comes only from setDataList, so there is no data for the sort type to prepare here.
     */
    override fun initData(sortFilterType: Int) {}

    private fun initRvSortView(view: View) {
        recyclerView = view.findViewById(R.id.rv_sort)
        mFilterAdapter = JobsWorkFilterAdapter()
        recyclerView?.adapter = mFilterAdapter
        recyclerView?.apply {
            attachOnItemClickListener { _, position, _ ->
                if (position >= (mFilterAdapter?.dataList?.size ?: 0)) return@attachOnItemClickListener true
                val bean = mFilterAdapter?.dataList?.get(position)
                bean?.let { mSelectedCallback?.invoke(it) }
                dismiss()
                true
            }
        }
    }

    fun setOnCallbackListener(selectedCallback: (MyRecruitItemBean) -> Unit) {
        mSelectedCallback = selectedCallback
    }

    fun setDataList(dataList: MutableList<MyRecruitItemBean>) {
        val layoutParams = recyclerView?.layoutParams
        // Fewer than 8 items wrap their content; 8 or more cap the list at 372 dp, so a long list
        // scrolls inside that height.
        if (dataList.size < 8) {
            layoutParams?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            layoutParams?.height = DisplayUtils.dp2px(context, 372)
        }
        recyclerView?.layoutParams = layoutParams
        mFilterAdapter?.setNewDataList(dataList)
    }

}
