/*
 * A popup that shows sort options held by a SortFilterRepo built for the given sort type (1 by
 * default). initData creates the repo and initView binds its list to the adapter, so initData must
 * run first for the list to be filled. Tapping an item makes it the only selected one, reports it
 * and closes the popup, and setSelectData can change the selection from outside by code.
 */
package com.torlanex.workimpl.widget.sortfilter.popup

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.sortfilter.SortFilterBean
import com.torlanex.workimpl.widget.sortfilter.SortFilterAdapter
import com.jz.scaffold.attachOnItemClickListener
import com.jz.workimpl.R

class SortFilterPopup(context: Context, sortFilterType: Int = 1) : BaseSortFilterPopup(context, sortFilterType) {
    private var mSelectedCallback: ((SortFilterBean) -> Unit)? = null
    var mSortFilterRepo: SortFilterRepo? = null
    var sortFilterAdapter: SortFilterAdapter? = null
    /**
     * Last code passed to setSelectData; 0 until it is called.
     */
    var mStaffComposeCode: Int = 0

    override fun initView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.work_popup_sort_filter, null, false)
        initRvSortView(view)
        view.findViewById<View>(R.id.view_outside).setOnClickListener {
            Tracker.onClick(it)
            dismiss()
        }
        return view
    }

    override fun initData(sortFilterType: Int) {
        mSortFilterRepo = SortFilterRepo()
        mSortFilterRepo!!.initSortFilterData(sortFilterType)
    }

    private fun initRvSortView(view: View) {
        sortFilterAdapter = SortFilterAdapter()
        // Reads the repo created in initData; if the repo is null here, the adapter receives null.
        sortFilterAdapter!!.setNewDataList(mSortFilterRepo?.getSortFilterData())
        val rv = view.findViewById<RecyclerView>(R.id.rv_sort)
        rv.adapter = sortFilterAdapter
        rv.attachOnItemClickListener { _, position, _ ->
            val sortFilterData: MutableList<SortFilterBean> =
                mSortFilterRepo?.getSortFilterData() ?: arrayListOf()
            if (position >= sortFilterData.size) return@attachOnItemClickListener true
            val bean = sortFilterData[position]
            // Like SortFilterView, the flags and the adapter are refreshed only when the selection
            // changes, but the callback fires on every tap.
            if (!bean.isSelected) {
                sortFilterData.forEach { it.isSelected = false }
                bean.isSelected = true
                sortFilterAdapter?.notifyDataSetChanged()
            }
            mSelectedCallback?.invoke(bean)
            dismiss()
            true
        }
    }

    fun setOnCallbackListener(selectedCallback: (SortFilterBean) -> Unit) {
        mSelectedCallback = selectedCallback
    }

    fun reSetData() {
        // Rebinds the adapter to the repo's current list, for example after that list has changed
        // outside this popup.
        sortFilterAdapter?.setNewDataList(mSortFilterRepo?.getSortFilterData())
    }

    fun setSelectData(selectId: Int) {
        mStaffComposeCode = selectId
        sortFilterAdapter?.dataList?.forEach {
            // Marks only entries with a matching code, so an unknown code leaves nothing selected.
            it.isSelected = it.code == mStaffComposeCode
        }
        sortFilterAdapter?.notifyDataSetChanged()
    }

}
