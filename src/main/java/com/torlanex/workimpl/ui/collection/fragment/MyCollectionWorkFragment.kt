/*
 * Shows the user's collected jobs in a paged list with pull-to-refresh and load-more, lets them
 * cancel a collection through a confirmation dialog, and shows an empty-state layout when nothing
 * is left. onCreateView inflates the binding, then initView builds the adapter and listeners, then
 * initData subscribes to the view model's LiveData and requests the first page. The page counter
 * is shared between the refresh and load-more listeners and the jobList observer, which uses it to
 * decide whether results replace or extend the list. Items leave the list through the
 * deleteCollection and clearCollection observers or through an Intent passed back to the adapter's
 * result callback.
 */
package com.torlanex.workimpl.ui.collection.fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.collection.adapter.WorkListMyCollectAdapter
import com.torlanex.workimpl.ui.collection.viewmodel.CollectionViewModel
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.widget.PublicityViewItemDecoration
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentMyCollectionWorkBinding

class MyCollectionWorkFragment : BasicFragment<CollectionViewModel>() {

    private lateinit var mViewBinding: WorkFragmentMyCollectionWorkBinding
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // The binding must exist before initView and initData run, since both read it; initData
        // also depends on the adapter that initView creates.
        mViewBinding = WorkFragmentMyCollectionWorkBinding.inflate(inflater,container,false)
        initView()
        initData()
        return mViewBinding.root
    }

    override fun createViewModel(): CollectionViewModel {
        return  ViewModelProvider(this).get(CollectionViewModel::class.java)
    }

    /**
     * Refresh resets this to 1 and load-more increments it before requesting, so the jobList
     * observer can tell a fresh first page from an appended one.
     */
    private var page = 1

    private lateinit var adatper: WorkListMyCollectAdapter


    private fun initView() {
        adatper = WorkListMyCollectAdapter(context as FragmentActivity)
        adatper.setOnItemClickListener(mViewBinding.commonRefreshView.recyclerView,
            intArrayOf(R.id.tv_cancel_collect)) { _, position, view ->

            if (view.id == R.id.tv_cancel_collect){
                AppMarKEventUtil.initialize()
                    .clickButton("/user/collection",
                        "取消收藏",4,"main")
                // This only opens the confirmation dialog; the row is removed later, when the
                // deleteCollection observer fires.
                deleteCollectionData(adatper.getItem(position))
            }

            false
        }
        adatper.setResultCallBack {
            // Jobs whose collection was cancelled on another screen come back through this Intent
            // and are dropped from the list here.
            updateFavoritesStats(it.data)
        }

        //上拉加载
        mViewBinding.commonRefreshView.addOnLoadMoreListener {
            // The counter is incremented before the request, so the first load-more after page 1
            // asks for page 2.
            page++
            mViewModel?.getCollectionJob(page)
        }
        //刷新列表
        mViewBinding.commonRefreshView.addOnRefreshListener {
            page = 1
            mViewModel?.getCollectionJob(page)
        }
        mViewBinding.commonRefreshView.bindAdapter(adatper)

        mViewBinding.commonRefreshView.recyclerView.addItemDecoration(PublicityViewItemDecoration(requireContext(),"以上是你30天内收藏的岗位信息"))
        mViewBinding.tvJump.setOnClickListener {
            Tracker.onClick(it)
            CommonARouterNavigationUtils.openAppMainPageToFindWork()
        }

    }


    private fun initData() {

        // Every emission ends the refresh animation first, whichever page it belongs to.
        mViewModel?.jobList?.observe(viewLifecycleOwner) {
            mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            if (page == 1) {
                if (it.isNullOrEmpty()) {

                    adatper.addNewDataList(null)
                    mViewBinding.layoutDefault.visibility = View.VISIBLE
                }  else {
                    mViewBinding.layoutDefault.visibility = View.GONE
                    // A first page shorter than 20 items is treated as the last one; for example,
                    // 12 items hide the empty layout, disable load-more and replace the list.
                    if (it.size < 20) {
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    adatper.addNewDataList(it)
                }


            } else {
                if (it.isNullOrEmpty()) {
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    // A later page of 5 items marks no more data and is still appended; a full
                    // page of 20 only finishes the load-more and appends.
                    if (it.size < 20) {
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()

                    }
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()

                    adatper.addData(it)
                }
            }
        }

        mViewModel?.clearCollection?.observe(viewLifecycleOwner) {
            // Only a true value empties the adapter and shows the empty layout; false leaves the
            // list unchanged.
            if (it) {
                adatper.addNewDataList(null)
                mViewBinding.layoutDefault.visibility = View.VISIBLE
            }
        }
        mViewModel?.deleteCollection?.observe(viewLifecycleOwner){
            // The emitted item is removed from the adapter, and the empty layout appears once the
            // last row is gone.
            adatper.remove(it)
           if (adatper.data.isEmpty()){
               mViewBinding.layoutDefault.visibility = View.VISIBLE
           }
        }

        // The initial request uses page 1, so the first emission takes the replace branch.
        mViewModel?.getCollectionJob(page)
    }

    private fun deleteCollectionData(item: WorkListEntity) {
        context?.let {
            TextContentDoubleUnfilledBtWctDialog
                .Builder {
                    TextContentDoubleUnfilledBtWctDialog(it)
                }
                .setContentText("确定取消收藏该工作吗？")
                .setBottomStartBtText("取消".tintWeakColor(it))
                .setBottomEndBtText("确定".tintPrimaryColor(it))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { textContentDoubleUnfilledBtPopup, view ->
                    textContentDoubleUnfilledBtPopup.dismissPopup()
                    // Either button dismisses the dialog, but only the end button asks the view
                    // model to delete the item.
                    if (view?.id == R.id.bt_bottom_end) {
                        mViewModel?.deleteCollectionData(item)
                    }
                }
                .build().show()
        }
    }

    /**
     * Same dialog as the single delete, but a confirmed tap asks the view model to clear every
     * collected job.
     */
    private fun clearCollectionData() {
        context?.let {
            TextContentDoubleUnfilledBtWctDialog
                .Builder {
                    TextContentDoubleUnfilledBtWctDialog(it)
                }
                .setContentText("确定要清空所有收藏吗？")
                .setBottomStartBtText("取消".tintWeakColor(it))
                .setBottomEndBtText("确定".tintPrimaryColor(it))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { textContentDoubleUnfilledBtPopup, view ->
                    textContentDoubleUnfilledBtPopup.dismissPopup()
                    if (view?.id == R.id.bt_bottom_end) {
                        mViewModel?.clearCollectionData()
                    }
                }
                .build().show()
        }
    }

    /**
     * 本页可能会收到返回收藏取消收藏的工作信息
     * 我们需要将其从本页面移除
     */
    private fun updateFavoritesStats(data: Intent?) {
        if (data != null) {
            // The default is true, so an Intent without the status extra removes nothing.
            val favorite = data.getBooleanExtra("key_favorite_status", true)
            if (!favorite) {
                // A missing job id reads as 0L and is compared against each item's work_info pid.
                val jobId = data.getLongExtra("key_jobs_id", 0L)
                if (adatper.data.isNotEmpty()) {
                    // find returns only the first match, so at most one row is removed per result.
                    val first = adatper.data.find {
                        it.work_info?.pid == jobId
                    }
                    if (first!=null){
                        adatper.remove(first)
                        if (adatper.data.isEmpty()) {
                            mViewBinding.layoutDefault.visibility = View.VISIBLE
                        }
                    }
                }
            }

        }
    }


}
