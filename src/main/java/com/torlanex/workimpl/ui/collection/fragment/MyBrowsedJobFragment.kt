/*
 * Shows a paged list of the user's browsed job records, with pull-to-refresh, load-more, per-item
 * deletion behind a confirmation dialog, an empty-state layout and a watermark footer. The refresh
 * and load-more listeners set `page` and then ask the view model for that page. The `jobList`
 * observer reads the same `page` to decide whether to replace the list or append to it, and a page
 * shorter than 20 items ends paging. The delete and clear results come back through their own
 * observers, which update the adapter and the empty state.
 */
package com.torlanex.workimpl.ui.collection.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.collection.adapter.WorkListMyBrowseAdapter
import com.torlanex.workimpl.ui.collection.viewmodel.BrowsedViewModel
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentBrowsedJobBinding

class MyBrowsedJobFragment : BasicFragment<BrowsedViewModel>() {
    private lateinit var mViewBinding: WorkFragmentBrowsedJobBinding
    /**
     * One-based page index shared by the listeners and the `jobList` observer, so each response is
     * read against the page that was last requested.
     */
    private var page = 1
    private lateinit var adapter: WorkListMyBrowseAdapter
    /**
     * Built on first use, which needs the fragment to be attached to an activity.
     */
    private val mPublicityWatermarkView by lazy { PublicityWatermarkView(requireActivity()) }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding has to exist before `initView` and `initData` run, because both reach every
        // view through it.
        mViewBinding = WorkFragmentBrowsedJobBinding.inflate(inflater, container, false)
        initView()
        initData()
        return mViewBinding.root
    }

    override fun createViewModel(): BrowsedViewModel {
        return ViewModelProvider(this).get(BrowsedViewModel::class.java)
    }
    private fun initView() {
        adapter =
            WorkListMyBrowseAdapter(context as FragmentActivity)
        val recyclerView= mViewBinding.commonRefreshView.recyclerView
        // Only taps on `tv_delete` are consumed (the handler returns true), and any other tap
        // returns false.
        adapter.setOnItemClickListener(
            recyclerView, intArrayOf(R.id.tv_delete)
        ) { _, i, view ->
                if(view.id==R.id.tv_delete){
                    AppMarKEventUtil.initialize().clickButton(
                        "/user/view/history",
                        "删除", 3,
                        "main"
                    )
                    // The record is not removed here; removal waits until the user confirms in the
                    // dialog.
                    deleteRecordData(adapter.getItem(i))
                    return@setOnItemClickListener true
                }
            return@setOnItemClickListener false
        }
        adapter.setWaterTips {
            // The text is set only when the footer's first child is the watermark view, so a
            // footer without it is left unchanged.
            if (adapter.footerLayout?.getChildAt(0) is PublicityWatermarkView) {
                val publicityWatermarkView =
                    adapter.footerLayout?.getChildAt(0) as PublicityWatermarkView
                publicityWatermarkView.setMarkTipContent("以上是您30天内看过的岗位信息")
            }
        }
        mViewBinding.commonRefreshView.addOnLoadMoreListener{
            // The page is incremented before the request, so page 1 asks for 2 and the observer
            // then appends.
            page++
            mViewModel?.getFindJobRecord(page)
        }
        mViewBinding.commonRefreshView.addOnRefreshListener{
            // Resetting to 1 makes the next response replace the whole list instead of appending
            // to it.
            page = 1
            mViewModel?.getFindJobRecord(page)
        }
        mViewBinding.commonRefreshView.bindAdapter(adapter)
        mViewBinding.tvJump.setOnClickListener {
            Tracker.onClick(it)
            CommonARouterNavigationUtils.openAppMainPageToFindWork()
        }
    }

    //监听数据变化
    private fun initData() {
        mViewModel?.jobList?.observe(viewLifecycleOwner, Observer { list ->
            //完成加载
            mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            // A null list and an empty list are handled the same way.
            val noData = list == null || list.isEmpty()
            if (page == 1) {
                // The old footer is dropped on a fresh first page so it is not left behind from a
                // previous list.
                adapter.removeFooterView(mPublicityWatermarkView)
                if (noData) {
                    adapter.addNewDataList(null)
                    mViewBinding.layoutDefault.visibility = View.VISIBLE
                } else {
                    mViewBinding.layoutDefault.visibility = View.GONE
                    // A short first page means there is nothing more to load, for example 12
                    // items. Exactly 20 leaves load-more enabled, and an empty page 2 then ends
                    // paging through the no-data branch below.
                    if (list!!.size < 20) {
                        //完成加载
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    adapter.addNewDataList(list)
                }
            } else {
                if (noData) {
                    //完成加载并标记没有更多数据
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    // The same 20-item threshold applies on later pages, and the items are
                    // appended after the existing data.
                    if (list!!.size < 20) {
                        //完成加载
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    //完成加载
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                    adapter.addData(list)
                }
            }
            val recyclerView= mViewBinding.commonRefreshView.recyclerView
            // The footer gets the current page and the returned count, which is 0 when the list is
            // null.
            adapter.addPublicityWatermarkFooterView(recyclerView,page,list?.size ?: 0)
        })
        mViewModel?.clearFindJob?.observe(viewLifecycleOwner, Observer { aBoolean ->
            if (aBoolean) {
                // Clearing empties the adapter and shows the empty layout.
                adapter.addNewDataList(null)
                mViewBinding.layoutDefault.visibility = View.VISIBLE
            }
        })
        mViewModel?.deleteFindJob?.observe(viewLifecycleOwner, Observer { entity ->
            adapter.remove(entity)
            // When the last item is deleted the empty layout is shown; otherwise the footer is
            // re-added using the current page only.
            if (adapter.data.isEmpty()) {
                mViewBinding.layoutDefault.visibility = View.VISIBLE
            } else {
                adapter.addPublicityWatermarkFooterView(mViewBinding.commonRefreshView.recyclerView,page)
            }
        })
        // The first page is requested after the observers are attached.
        mViewModel?.getFindJobRecord(page)
    }

    /**
     * 删除本地记录
     */
    private fun deleteRecordData(workListEntity: WorkListEntity) {
        val context = context
        // With no context (a detached fragment) no dialog is shown, so nothing is deleted.
        if (context != null) {
            TextContentDoubleUnfilledBtWctDialog.Builder({ TextContentDoubleUnfilledBtWctDialog(context) })
                .setContentText("确定要删除该记录吗？")
                .setBottomStartBtText("取消".tintWeakColor(context))
                .setBottomEndBtText("确定".tintPrimaryColor(context))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { popup, view ->
                    popup.dismissPopup()
                    when (view.id) {
                        // The popup is dismissed on any click, but only the end button starts the
                        // deletion. The start button just closes it.
                        R.id.bt_bottom_end -> mViewModel?.deleteFindJobRecordData(workListEntity)
                    }
                }
                .build()
                .show()
        }
    }

    /**
     * 清空本地记录
     */
    private fun clearRecordData() {
        val context = context
        if (context != null) {
            TextContentDoubleUnfilledBtWctDialog.Builder({ TextContentDoubleUnfilledBtWctDialog(context) })
                .setContentText("确定要清空所有岗位查看记录吗？")
                .setBottomStartBtText("取消".tintWeakColor(context))
                .setBottomEndBtText("确定".tintPrimaryColor(context))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { popup, view ->
                    popup.dismissPopup()
                    when (view.id) {
                        // Only the end button clears every record; the result arrives through
                        // `clearFindJob`.
                        R.id.bt_bottom_end -> mViewModel?.clearFindJobRecordData()
                    }
                }
                .build()
                .show()
        }
    }
}
