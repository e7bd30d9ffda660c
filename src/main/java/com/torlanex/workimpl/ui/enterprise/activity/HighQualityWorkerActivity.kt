/*
 * Shows a paged list of workers in a RecyclerView through FindWorkerV3Adapter. Pages come from
 * HighQualityWorkerViewModel either by enterprise pid or by work types and city codes, as the
 * isEnterprise extra decides. onCreate reads the intent extras, logs a page visit, builds the
 * views and requests page 1; the load-more listener requests each later page. The worker-list
 * observer fills or appends to the adapter. In enterprise mode it also updates a header showing
 * the day's remaining contact count, which the equity observer refreshes after onResume requests
 * equity. Later pages are filtered against recently shown users before they are appended.
 */
package com.torlanex.workimpl.ui.enterprise.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager

import com.alibaba.android.arouter.facade.annotation.Route

import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.ui.enterprise.viewmodel.HighQualityWorkerViewModel
import com.torlanex.workimpl.ui.findworker.adapter.FindWorkerV3Adapter
import com.jz.basic.json.JsonProxy
import com.jz.common.compat.service.IWebViewService
import com.jz.common.compat.service.IWorkDetailService
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.textview.setTextBoldDefault
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityHighQualityWorkerBinding

@Route(path = WorkARouteNavigationUtil.PATH_HIGH_QUALITY_WORKER)
@Suppress("DEPRECATION")
class HighQualityWorkerActivity : BasicActivity<HighQualityWorkerViewModel>() {

    private lateinit var mViewBinding: WorkActivityHighQualityWorkerBinding
    private val workerAdapter = FindWorkerV3Adapter(this, 3)
    /**
     * Despite the name, this is the page number: it starts at 1 and the load-more listener raises
     * it. The list observer treats 1 as a first load.
     */
    private var pageSize: Int = 1
    /**
     * Stays 0 when the pid extra is missing or not a number, since the parse failure is caught and
     * only printed.
     */
    private var pid:Int = 0
    private var workTypes:String? = null
    private var cityCodes:String? = null
    private var isEnterprise:Boolean = true
    private var headView: View? = null

    override fun createViewModel(): HighQualityWorkerViewModel {
        return ViewModelProvider(this).get(HighQualityWorkerViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityHighQualityWorkerBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        var tempPid:String? = intent.getStringExtra("pid")
        isEnterprise = intent.getBooleanExtra("isEnterprise", true)
        workTypes = intent.getStringExtra("workTypes")
        // The defaults "" and "0" keep the later workTypes!! and cityCodes!! from throwing.
        if(workTypes.isNullOrEmpty()){
            workTypes = ""
        }
        cityCodes = intent.getStringExtra("cityCodes")
        if(cityCodes.isNullOrEmpty()){
            cityCodes = "0"
        }
        if (!tempPid.isNullOrEmpty()) {
            try {
                pid = tempPid?.toInt()!!
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        AppMarKEventUtil.initialize().visitPage("/enterprise/area/worker", this.pid, MarkCompatUtil.getForwardPage(),0,false)
        initView()
        initData()
    }

    private var currentUserId:String? = null
    override fun onResume() {
        super.onResume()
        if (currentUserId != null) {
            mViewModel.getWorkDetail(currentUserId!!)
        }
        // Equity is requested on each resume so the header's remaining count reflects contacts
        // made while away.
        if(isEnterprise){
            getEnterpriseEquity()
        }
    }

    private var currentPosition: Int = -1

    override fun subscribeData() {
        super.subscribeData()
        // Null updates are ignored. Page 1 replaces the adapter list and turns load-more on only
        // if the page had items. Later pages end the load-more spinner, then either append
        // deduplicated items or mark that no more data exists.
        mViewModel.mWorkerListLiveData.observe(this) {
            if(it == null){
                return@observe
            }
            if(isEnterprise){
                setTopView((it.count), it.equity_type)
            }
            if (pageSize == 1) {
                if (it.list.isNullOrEmpty()) {
                    mViewBinding.rcWorkerList.showEmptyView()
                    mViewBinding.rcWorkerList.refreshLayout.setEnableLoadMore(false)
                } else {
                    mViewBinding.rcWorkerList.hideEmptyView()
                    mViewBinding.rcWorkerList.refreshLayout.setEnableLoadMore(true)
                }
                it.list?.let { list -> workerAdapter.addNewDataList(list) }
            } else {
                mViewBinding.rcWorkerList.refreshLayout.finishLoadMore()
                // An empty later page and a page whose users are all already shown both lead to
                // finishLoadMoreWithNoMoreData.
                val data = if (it.list.isNullOrEmpty()) null else workListDeWeight(it.list, workerAdapter.data)
                if (!data.isNullOrEmpty()) {
                    workerAdapter.addData(data)
                } else {
                    mViewBinding.rcWorkerList.refreshLayout.finishLoadMoreWithNoMoreData()
                }
            }
        }
        mViewModel.mCurrentUser.observe(this) {
            if (currentPosition < 0) return@observe
            if (it != null) {
                if (it.isContact == 1) {
                    workerAdapter.setIsContact(currentUserId.toString())
                }
                currentUserId = null
                currentPosition = -1
            }
        }
        mViewModel.mEquity.observe(this) { enterpriseEquity ->
            enterpriseEquity?.let {
                if(it.is_vip){
                    // Remaining contacts are the configured quota minus today's used count,
                    // clamped at 0. VIP uses the VIP quota and style 2; others use the base quota
                    // and style 1. For example, conf 10 and daily 12 give 0, which hides the
                    // header.
                    setTopView(if((it.conf_contact_worker_num - it.daily_contact_worker_num) >= 0) (it.conf_contact_worker_num - it.daily_contact_worker_num) else 0,2)
                }else{
                    setTopView(if((it.base_conf_contact_worker_num - it.daily_contact_worker_num) >= 0) (it.base_conf_contact_worker_num - it.daily_contact_worker_num) else 0,1)
                }
            }
        }
    }

    /**
     * Does nothing without a header and hides it when count is 0 or less. Otherwise style 2 shows
     * the tip image and VIP background with the title hidden, and any other style shows the title
     * with the basic background.
     */
    private fun setTopView(count:Int,equity_type:Int){
        if(headView != null){
            if(count <= 0){
                headView?.visibility = View.GONE
            }else{
                headView?.visibility = View.VISIBLE

                headView?.findViewById<ImageView>(R.id.iv_tip)?.visibility = if(equity_type == 2) View.VISIBLE else View.GONE
                headView?.findViewById<TextView>(R.id.tv_title)?.visibility = if(equity_type == 2) View.GONE else View.VISIBLE

                if(equity_type == 2){
                    headView?.findViewById<View>(R.id.iv_vip_bg)?.setBackgroundResource(R.drawable.work_bg_high_quality_vip)
                }else{
                    headView?.findViewById<View>(R.id.iv_vip_bg)?.setBackgroundResource(R.drawable.work_bg_basic_equity)
                }

                headView?.findViewById<TextView>(R.id.tv_vip_num)?.visibility = View.VISIBLE
                headView?.findViewById<TextView>(R.id.tv_title)?.text = "您的企业VIP权益"
                headView?.findViewById<TextView>(R.id.tv_vip_num)?.text =  "当天剩余${count}次"
            }
        }
    }

    private fun initView() {
        mViewBinding.navbarView.setOnNavbarLeftClickListener(View.OnClickListener {
            markClick(1, "返回")
            onBackPressed()
        })
        if(isEnterprise){
            // Only enterprise mode gets a header, so in the other mode headView stays null and
            // setTopView has no effect.
            headView = LayoutInflater.from(this).inflate(R.layout.work_head_high_quality_top_view, null)
            headView?.findViewById<TextView>(R.id.tv_title)?.let { setTextBoldDefault(it) }
            workerAdapter.addHeaderView(headView!!,0)
            headView?.setOnClickListener {
                ServiceHelper.getServiceProvider(IWebViewService::class.java)?.openEnterpriseEquity("/enterprise/area/worker")
            }
        }

        mViewBinding.rcWorkerList.run {
            setEmptyView(R.layout.scaffold_view_empty)
            findViewById<TextView>(R.id.tv_empty_tips).text = "暂时没有优质求职者信息哦~"
            recyclerView.layoutManager = LinearLayoutManager(this@HighQualityWorkerActivity)
            recyclerView.adapter = workerAdapter
            // Pull-to-refresh is off; new data arrives only through load-more.
            refreshLayout.setEnableRefresh(false)
            addOnLoadMoreListener {
                // The counter is advanced before the request, so the response observer sees the
                // new page number.
                pageSize++
                if(isEnterprise){//企业 pid id ,直接传企业的id
                    mViewModel.getHighQualityWorkerData(pid, pageSize)
                }else{
                    mViewModel.getHighBuildWorkerData(pageSize,workTypes!!,cityCodes!!)
                }
            }
        }
    }

    private fun getEnterpriseEquity(){
        mViewModel.getEnterpriseEquity()
    }

    /**
     * Serializes the whole worker entity to JSON for the chat service; nothing happens when no
     * IWorkDetailService provider is found.
     */
    private fun sendWorkerMessage(item: WorkerEntity) {
        ServiceHelper.getServiceProvider(IWorkDetailService::class.java)?.let {
            val json = JsonProxy.instance().toJson(item)
            it.startWorkerChat(json)
        }
    }

    private fun initData() {
        if(isEnterprise){//企业 pid id ,直接传企业的id
            mViewModel.getHighQualityWorkerData(pid, pageSize)
        }else{
            mViewModel.getHighBuildWorkerData(pageSize,workTypes!!,cityCodes!!)
        }
    }


    private fun markClick(seat: Int, title: String) {
        // Tracking failures are printed and swallowed so the back click goes on even if the event
        // call throws.
        try {
            AppMarKEventUtil.initialize().clickButton("/enterprise/area/worker", this.pid, title, seat, "main")
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * 去重：过滤掉列表最近100条中已有的用户
     */
    private fun workListDeWeight(serviceData: List<WorkerEntity>, adapterData: List<WorkerEntity>): List<WorkerEntity> {
        // Only the last 100 adapter items are checked, and new items without a uid are always kept
        // because the set holds no null. For example, shown uids {a, b} and a new page [b, c,
        // null-uid] give [c, null-uid].
        val uids: Set<String> = adapterData.takeLast(100).mapNotNull { it.user_info?.uid }.toSet()
        return serviceData.filter { uids.contains(it.user_info?.uid).not() }
    }

}
