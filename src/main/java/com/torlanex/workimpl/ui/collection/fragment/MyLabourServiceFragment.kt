/*
 * Shows the user's collected labour workers in a paged, pull-to-refresh list and lets them remove
 * entries. onCreateView builds the binding, wires the adapter and refresh callbacks, then
 * subscribes to the CollectionViewModel LiveData and requests page 1. Each workerList emission
 * either replaces or extends the list, depending on the shared page counter. Removal goes through
 * a confirm dialog to the view model, whose deleteCollectionWorker emission then drops the row. A
 * data-bus event saved in collectionData is applied in onResume to drop a worker un-collected
 * elsewhere.
 */
package com.torlanex.workimpl.ui.collection.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.collection.adapter.WorkerListMyCollectAdapter
import com.torlanex.workimpl.ui.collection.viewmodel.CollectionViewModel
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter
import com.jz.basic.databus.JgjDataBus
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.common.widget.PublicityViewItemDecoration
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkFragmentMyCollectionLabourBinding

/**
 * 我的收藏 —— 劳务
 */
class MyLabourServiceFragment : BasicFragment<CollectionViewModel>() {

    private lateinit var mViewBinding: WorkFragmentMyCollectionLabourBinding
    /**
     * Latest "event_bridge_notify_collect" event: first is a uid, and second false means that uid
     * is no longer collected. It is held until onResume, which applies it and clears it.
     */
    private var collectionData: Pair<String, Boolean>? = null
    /**
     * Page counter shared by the refresh callbacks and the workerList observer, which treats page
     * == 1 as replace and any higher page as append.
     */
    private var page: Int = 1
    private lateinit var adatper: WorkerListMyCollectAdapter
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        mViewBinding = WorkFragmentMyCollectionLabourBinding.inflate(
            inflater,
            container,
            false
        )
        // initView must run before initData, because the observers set up there use adatper, which
        // is lateinit and only assigned in initView.
        initView()
        initData()
        return mViewBinding.root
    }

    override fun createViewModel(): CollectionViewModel {
        return ViewModelProvider(this).get(CollectionViewModel::class.java)
    }

    private fun initView() {
        adatper = WorkerListMyCollectAdapter(context as FragmentActivity)
        adatper.setOnItemChildClickListener(object : FindWorkerV3Adapter.OnItemChildClickListener {
            override fun onChildClickListener(item: WorkerEntity, view: View) {
                AppMarKEventUtil.initialize().clickButton("/user/collection","取消收藏",4,"main")
                deleteCollectionData(item)
            }
        })
        mViewBinding.commonRefreshView.addOnLoadMoreListener {
            // The counter is raised before the request, so the resulting emission is handled as an
            // appended page.
            page++
            mViewModel?.getCollectionWorker(page)
        }
        mViewBinding.commonRefreshView.addOnRefreshListener {
            // Resetting to 1 makes the next emission replace the whole list instead of appending
            // to it.
            page = 1
            mViewModel?.getCollectionWorker(page)
        }
        mViewBinding.commonRefreshView.bindAdapter(adatper)
        mViewBinding.commonRefreshView.recyclerView.addItemDecoration(
            PublicityViewItemDecoration(
                requireContext(),
                "以上是你30天内收藏的牛人"
            )
        )
        mViewBinding.tvJump.setOnClickListener {
            CommonARouterNavigationUtils.openAppMainPageToFindWorker()
        }

    }

    private fun initData() {
        JgjDataBus.instance()
            ?.with<Pair<String, Boolean>>("event_bridge_notify_collect")
            ?.observeIn(this) { t ->
                collectionData = t
            }

        // Runs for every emission, first page or not, so the refresh spinner is always stopped
        // before the result is handled.
        mViewModel?.workerList?.observe(viewLifecycleOwner, { result: List<WorkerEntity>? ->
            mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            if (page == 1) {
                if (result.isNullOrEmpty()) {
                    //空页面
                    adatper.addNewDataList(null)
                    mViewBinding.layoutDefault.visibility = View.VISIBLE
                } else {
                    mViewBinding.layoutDefault.visibility = View.GONE
                    // A first page shorter than 20 rows means nothing more to load. For example,
                    // 12 rows turn load-more off, while exactly 20 leave it on.
                    if (result.size < 20) {
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    adatper.addNewDataList(result)
                }
            } else {
                // On a later page, an empty or null result ends paging without changing the
                // adapter.
                if (result.isNullOrEmpty()) {
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    if (result.size < 20) {
                        mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                    }
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                    adatper.addData(result)
                }
            }

        })
        // Only a true value empties the list and shows the empty layout; false is ignored.
        mViewModel?.clearCollectionWorker?.observe(viewLifecycleOwner, { aBoolean: Boolean ->
            if (aBoolean) {
                adatper.addNewDataList(null)
                mViewBinding.layoutDefault.visibility = View.VISIBLE
            }
        })
        // The removed entity comes from the view model after a delete, and the empty layout
        // appears once the last row is gone.
        mViewModel?.deleteCollectionWorker?.observe(viewLifecycleOwner, { entity ->
            adatper.remove(entity)
            if (adatper.data.isEmpty()) {
                mViewBinding.layoutDefault.visibility = View.VISIBLE
            }
        })
        // Initial load, issued after all observers are registered so the first result is handled.
        mViewModel?.getCollectionWorker(page)
    }

    private fun deleteCollectionData(item:WorkerEntity){
        context?.also {
            TextContentDoubleUnfilledBtWctDialog.Builder {
                TextContentDoubleUnfilledBtWctDialog(it)
            }.setContentText("确定取消收藏该求职者吗？")
                .setBottomStartBtText("取消".tintWeakColor(it))
                .setBottomEndBtText("确定".tintPrimaryColor(it))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { popup, view ->
                    popup.dismissPopup()
                    // Every button dismisses the popup, but only the end button sends the delete
                    // request.
                    if (view.id == R.id.bt_bottom_end) {
                        mViewModel?.deleteCollectionWorkerData(item)
                    }
                }
                .build()
                .show()
        }
    }

    /**
     * Same confirm flow as a single delete, but it clears every collected worker. The outcome
     * arrives through the clearCollectionWorker observer.
     */
    private fun clearCollectionData() {
        context?.also {
            TextContentDoubleUnfilledBtWctDialog.Builder {
                TextContentDoubleUnfilledBtWctDialog(it)
            }.setContentText("确定要清空所有劳务吗？")
                .setBottomStartBtText("取消".tintWeakColor(it))
                .setBottomEndBtText("确定".tintPrimaryColor(it))
                .setTitleText("温馨提示")
                .setOnDialogViewClickListener { popup, view ->
                    popup.dismissPopup()
                    if (view.id == R.id.bt_bottom_end) {
                        mViewModel?.clearCollectionWorkerData()
                    }
                }
                .build()
                .show()
        }
    }

    override fun onResume() {
        super.onResume()
        // The event is cleared whether or not it causes a removal, so each event is applied at
        // most once.
        if (collectionData != null) {
            if (!collectionData!!.second) {
                updateFavoritesStats(collectionData!!.first)
            }
            collectionData = null
        }

    }

    /**
     * 从列表中移除已取消收藏的对应条目
     */
    private fun updateFavoritesStats(uid: String) {
        // The loop stops at the first matching row, so the list is not iterated further after it
        // has been changed by remove.
        for (worker in adatper.data) {
            // A missing user_info or uid gives null here, which never equals the non-null uid, so
            // such rows are skipped.
            if (uid == worker.user_info?.uid?.toString()) {
                adatper.remove(worker)
                if (adatper.data.isEmpty()) {
                    mViewBinding.layoutDefault.visibility = View.VISIBLE
                }
                break
            }
        }

    }
}
