/*
 * Hosts a screen that pages a list of workers from user ids passed in the intent, lets the user
 * check up to maxSelectSize of them, and returns the chosen uids. getIntentData splits the ids
 * into chunks of pageSize, which the view model pages through. Refresh and load-more both go
 * through mViewModel, and the followUserWorker observer fills the adapter. Selection is kept as
 * each item's isTraceCheck flag. The adapter and listeners are built in initView, and the observer
 * in initData reads them, so that order in onCreate must hold.
 */
package com.torlanex.jlongg.main.msg

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.google.gson.Gson
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ActivityTraceUserSelectorBinding
import com.torlanex.jlongg.main.adpter.WorkerListTraceUserAdapter
import com.jz.basic.tools.ThemeUtils
import com.jz.common.utils.SpanTextHelper
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.toast.JgjCommonToast

/*
 * 选择需要追聊的牛人页面
 */
@Route(path = "/message/select/user")
class TraceUserSelectorActivity : BasicActivity<SelectTraceUserViewModel>() {
    internal lateinit var mViewBinding: ActivityTraceUserSelectorBinding
    internal lateinit var workerAdapter: WorkerListTraceUserAdapter

    private var userIds:ArrayList<String>?=null
    private var selectUserIds:ArrayList<String>?=null
    private var isAllSelect = false
    /**
     * Number of user ids per chunk, so one request covers at most this many ids.
     */
    private val pageSize = 5
    /**
     * Cap on checked items for select-all. A single tap on an item is not limited here.
     */
    internal val maxSelectSize = 5


    override fun createViewModel(): SelectTraceUserViewModel {
        return ViewModelProvider(this).get(SelectTraceUserViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityTraceUserSelectorBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        initStatusBar()
        getIntentData()
        initView()
        // initView must come before initData because the observer uses workerAdapter and the
        // refresh layout.
        initData()
    }

    private fun initStatusBar() {
        ImmersionBar.with(this)
            .statusBarColor(R.color.scaffold_background_light)
            .statusBarDarkFont(true)
            .navigationBarColor(R.color.scaffold_fg_light_1)
            .navigationBarDarkIcon(true)
            .fitsSystemWindows(true)
            .init()
    }


    private fun getIntentData() {
        // "BEAN" holds ids that start checked, and "BEAN1" holds every id that can be listed.
        selectUserIds=intent.getStringArrayListExtra("BEAN")
        userIds=intent.getStringArrayListExtra("BEAN1")
        val allUserIdList = userIds
        if(allUserIdList?. size ?: 0==0){
            JgjCommonToast.instance().showShortToast(this, "追聊数据为空", -3)
            finish()
            return
        }
        // For example, 12 ids become chunks of 5, 5 and 2, which gives three pages. Each id is
        // parsed with toLong.
        mViewModel.chunkUserIdList= userIds?.map { it.toLong() }?.chunked(pageSize)?: emptyList()
        logE("=====chunkUserIdList=AA==" + Gson().toJson(mViewModel.chunkUserIdList))
    }

    private fun refreshData() {
        mViewModel.refresh()
    }

    private fun loadMoreData() {
        // Once page reaches the chunk count, for example page 3 of 3 chunks, load-more is turned
        // off and the pending load is closed so the spinner stops.
        if (mViewModel.page >= mViewModel.chunkUserIdList.size) {
            mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(false)
            mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
            return
        } else {
            mViewBinding.commonRefreshView.refreshLayout.setEnableLoadMore(true)
        }
        mViewModel.loadMore()
    }

    private fun initView() {
        mViewBinding.flBack.setOnClickListener {
            finish()
        }

        workerAdapter = WorkerListTraceUserAdapter(this)
        mViewBinding.commonRefreshView.addOnLoadMoreListener {
            loadMoreData()
        }
        mViewBinding.commonRefreshView.addOnRefreshListener {
            refreshData()
        }
        mViewBinding.commonRefreshView.bindAdapter(workerAdapter)
        mViewBinding.commonRefreshView.recyclerView.addOnItemTouchListener(
            ItemClickListener(
                mViewBinding.commonRefreshView.recyclerView,
                this
            )
        )
        mViewBinding.llCheck.setOnClickListener {
            if (isAllSelect) {//取消全选
                isAllSelect = false
                mViewBinding.ivCheck.setImageResource(R.drawable.scaffold_vector_ic_checkbox_tick_normal)
                // An argument of 0 clears every item, and 1 checks items up to the cap.
                allSelectOrUnSelect(0)
            } else {//全选
                isAllSelect = true
                mViewBinding.ivCheck.setImageResource(R.drawable.scaffold_vector_ic_checkbox_tick_selected)
                allSelectOrUnSelect(1)
            }
        }
        mViewBinding.tvTrace.setOnClickListener {
            traceUser()
        }
    }

    private fun traceUser() {
        if(workerAdapter.data.isNotEmpty()){
           // Selection lives on each item's isTraceCheck flag, so only the loaded items are
           // searched.
           val traceList= workerAdapter.data.filter { it.isTraceCheck==1 }
            if(traceList.isEmpty()){
                JgjCommonToast.instance().showShortToast(this, "请选择追聊的牛人", -2)
                return
            }
            val traceUserIds = ArrayList<String?>()
            // filter is used only to run add for each checked item. A null uid is added as null.
            traceList.filter {
                traceUserIds.add(it.user_info?.uid)
            }
            val intent=Intent()
            // Sent back under the same "BEAN" key that supplied the checked ids.
            intent.putStringArrayListExtra("BEAN",traceUserIds)
            setResult(RESULT_OK,intent)
            finish()

        }
    }

    private fun allSelectOrUnSelect(isCheck:Int) {
         if(workerAdapter.data.isNotEmpty()){

            var selectedSize=workerAdapter.data.filter {
                it.isTraceCheck==1
            }.size

             // The toast is based on the total item count, not on how many are already checked.
             if (workerAdapter.data.size > maxSelectSize&&isCheck==1) {
                 JgjCommonToast.instance().showShortToast(this, "最多可同时追聊${maxSelectSize}个牛人", -2)
             }
             workerAdapter.data.forEach {
                 // With 8 items and 2 already checked, this checks 3 more in list order and then
                 // stops at 5.
                 if(selectedSize< maxSelectSize&&isCheck==1&&it.isTraceCheck!=1){
                     selectedSize++
                     it.isTraceCheck=1
                 }else if(isCheck==0){
                     it.isTraceCheck=0
                 }
             }
             workerAdapter.notifyDataSetChanged()
         }
    }

    private fun initData() {
       if(!userIds.isNullOrEmpty()){
           mViewBinding.tvTitle.text= SpanTextHelper()
               .append("可追聊牛人:  ")
               .append("${userIds?.size} ", ThemeUtils.getThemeColor(this, R.attr.colorPrimary))
               .build()
            mViewBinding.commonRefreshView.refreshLayout.setEnableRefresh(true)
            refreshData()
       }
        // Only ids found in selectUserIds are checked. Items already checked keep their flag.
        mViewModel.followUserWorker.observe(this) {
             if(!selectUserIds.isNullOrEmpty()){
                 it.forEach { worker->
                     if(selectUserIds?.contains(worker.user_info?.uid) == true){

                         worker.isTraceCheck=1
                     }
                 }
                 // The select-all icon and isAllSelect are set together here.
                 if (selectUserIds?.size == it.size) {
                     isAllSelect = true
                     mViewBinding.ivCheck.setImageResource(R.drawable.scaffold_vector_ic_checkbox_tick_selected)
                 }
             }
            // Page 1 replaces the list and ends the refresh, and any later page is appended and
            // ends the load-more.
            if (mViewModel.page == 1) {
                workerAdapter.addNewDataList(it)
                mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            } else {
                workerAdapter.addData(it)
                mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
            }

            // The title now shows how many items are loaded, replacing the total id count set
            // above.
            mViewBinding.tvTitle.text= SpanTextHelper()
                .append("可追聊牛人:  ")
                .append("${workerAdapter.data.size} ", ThemeUtils.getThemeColor(this, R.attr.colorPrimary))
                .build()
        }
    }
}
