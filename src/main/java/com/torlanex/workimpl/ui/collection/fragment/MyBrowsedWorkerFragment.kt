/*
 * Shows the user's worker-browsing history as a paged, pull-to-refresh list with per-item
 * deletion. Swipe and load-more gestures update the page counter and ask BrowsedViewModel for that
 * page. LiveData observers then replace or append the adapter's rows according to that counter.
 * Observers also show the empty layout and keep the watermark footer in sync after loads and
 * deletions. Delete and clear actions go through a confirmation dialog before calling the view
 * model.
 */
package com.torlanex.workimpl.ui.collection.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.collection.adapter.WorkerListMyBrowseAdapter
import com.torlanex.workimpl.ui.collection.viewmodel.BrowsedViewModel
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.widget.PublicityWatermarkView
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentBrowsedWorkerBinding

/**
 * description ：工人浏览历史界面
 */
class MyBrowsedWorkerFragment : BasicFragment<BrowsedViewModel>() {

    //布局
    private lateinit var mViewBinding: WorkFragmentBrowsedWorkerBinding

    //适配器
    private lateinit var adatper: WorkerListMyBrowseAdapter

    //当前加载的页数
    private var page = 1

    /**
     * ViewModelProvider(this) scopes the view model to this fragment, so it survives configuration
     * changes of the fragment itself.
     */
    override fun createViewModel(): BrowsedViewModel {
        return ViewModelProvider(this).get(BrowsedViewModel::class.java)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must be assigned before initView and initData, because both dereference the
        // lateinit mViewBinding.
        mViewBinding = WorkFragmentBrowsedWorkerBinding.inflate(inflater, container, false)
        initView()
        initData()
        return mViewBinding.root
    }

    private fun initView() {
        // Casting context requires the host to be a FragmentActivity; any other host throws
        // ClassCastException here.
        adatper = WorkerListMyBrowseAdapter(context as FragmentActivity)
        // A child click on a row logs a click event first, then opens the delete confirmation for
        // that row's entity.
        adatper.setOnItemChildClickListener(object : FindWorkerV3Adapter.OnItemChildClickListener {
            override fun onChildClickListener(item: WorkerEntity, view: View) {
                AppMarKEventUtil.initialize()
                    .clickButton(
                        "/user/view/history",
                        "删除",
                        3,
                        "main"
                    )
                deleteFindJobRecordData(item)
            }
        })
        // The tip text is set only when the footer's first child is a PublicityWatermarkView;
        // otherwise the callback does nothing.
        adatper.setWaterTips {
            if (adatper.footerLayout?.getChildAt(0) is PublicityWatermarkView) {
                (adatper.footerLayout?.getChildAt(0) as PublicityWatermarkView).setMarkTipContent("以上是您30天内查看过的牛人")
            }
        }
        mViewBinding.commonRefreshView.addOnLoadMoreListener {
            // The counter is advanced before the request, so the observer sees page > 1 and
            // appends instead of replacing.
            page++
            mViewModel?.getFindWorkerRecord(page)
        }
        mViewBinding.commonRefreshView.addOnRefreshListener {
            // Resetting to 1 makes the next emission take the replace branch in the observer.
            page = 1
            mViewModel?.getFindWorkerRecord(page)
        }
        //绑定适配器
        mViewBinding.commonRefreshView.bindAdapter(adatper)
        mViewBinding.tvJump.setOnClickListener {
            CommonARouterNavigationUtils.openAppMainPageToFindWorker()
        }

    }

    private fun initData() {
        mViewModel?.let {
            it.workerList?.observe( viewLifecycleOwner ,
                {
                    // finishRefresh runs on every emission, including load-more results, so a
                    // pending refresh indicator never stays stuck.
                    mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
                    if (page == 1) {
                        if (it.isNullOrEmpty()) {
                            //数据为空时显示默认布局
                            adatper.addNewDataList(null)
                            mViewBinding.layoutDefault.visibility = View.VISIBLE
                        } else {
                            mViewBinding.layoutDefault.visibility = View.GONE
                            // A first page shorter than 20 is treated as the last one; for
                            // example, 12 rows disable further load-more.
                            if (it.size < 20) {
                                mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                            }
                            adatper.addNewDataList(it)
                        }
                    } else {
                        // On later pages, an empty or null result only ends loading; no rows are
                        // appended. A short page such as 7 rows is appended and also ends paging.
                        if (!it.isNullOrEmpty()) {
                            mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                            adatper.addData(it)
                            if (it.size < 20) {
                                mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                            }
                        } else {
                            mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                        }
                    }
                    // A null list is passed as size 0, so the footer logic always gets a count.
                    adatper.addPublicityWatermarkFooterView(mViewBinding.commonRefreshView.recyclerView, page, it?.size ?: 0)
                })

            it.clearFindWorker?.observe( viewLifecycleOwner ,
                {
                    // Only a true value clears the rows and shows the empty layout; false is
                    // ignored.
                    if (it) {
                        adatper.addNewDataList(null)
                        mViewBinding.layoutDefault.visibility = View.VISIBLE
                    }
                })

            it.deleteFindWorker?.observe( viewLifecycleOwner ,
                {
                    // After removal, an empty adapter shows the default layout; otherwise the
                    // footer is rebuilt using the current page.
                    adatper.remove(it)
                    if (adatper.data.isEmpty()) {
                        mViewBinding.layoutDefault.visibility = View.VISIBLE
                    }else{
                        adatper.addPublicityWatermarkFooterView(mViewBinding.commonRefreshView.recyclerView,page)
                    }
                })
            // The first request uses page 1, since no gesture has changed the counter yet.
            it.getFindWorkerRecord(page)
        }
    }

    /**
     * 删除了查看工人的记录【详情】
     * @param workerEntity WorkerEntity?
     */
    private fun deleteFindJobRecordData(workerEntity: WorkerEntity?) {
        context?.let {
            TextContentDoubleUnfilledBtWctDialog.Builder({
               TextContentDoubleUnfilledBtWctDialog(it)
            })
                .setContentText("确定要删除该记录吗？")
                .setBottomStartBtText("取消".tintWeakColor(it))
                .setBottomEndBtText("确定".tintPrimaryColor(it))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { dialog, view ->
                    dialog.dismissPopup()
                    // Every button dismisses the dialog, but only the end button confirms. A null
                    // entity then deletes nothing.
                    if (view.id == R.id.bt_bottom_end) {
                        workerEntity?.let { mViewModel?.deleteFindWorkerRecordData(it) }
                    }
                }
                .build().show()

        }
    }

    /**
     * 清空了所有浏览的记录【清除】
     *
     */
    private fun clearFindWorkerRecordData() {
        context?.let {
            TextContentDoubleUnfilledBtWctDialog.Builder({
                TextContentDoubleUnfilledBtWctDialog(it)
            })
                .setContentText("确定要清空所有劳务查看记录吗？")
                .setBottomStartBtText("取消".tintWeakColor(it))
                .setBottomEndBtText("确定".tintPrimaryColor(it))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { dialog, view ->
                    dialog.dismissPopup()
                    if (view.id == R.id.bt_bottom_end) {
                        // The list itself is cleared only when clearFindWorker later emits true.
                        mViewModel?.clearFindWorkerRecordData()
                    }
                }
                .build().show()

        }
    }

}
