/*
 * Shows a paged list of job postings that match the user's subscription, filtered by work type and
 * city through two option popups. onCreate wires the views in initView, registers the LiveData
 * observers in initData and then starts the first refresh. The view model's selectData fills
 * workList and cityList, and the popups edit those same lists in place. The selected entries are
 * joined into comma-separated keys and passed to the view model before each refresh. The persisted
 * notFirst flag decides whether the subscription options are fetched right away or only after the
 * first page of results arrives.
 */
package com.torlanex.jlongg.new_base_ui.activity

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import com.alibaba.android.arouter.facade.annotation.Route
import com.bytedance.applog.tracker.Tracker
import com.torlanex.jlongg.R
import com.torlanex.jlongg.databinding.ActivityJobSubscribeBinding
import com.torlanex.jlongg.db.datacenter.dataoperations.DBFactory
import com.torlanex.jlongg.main.msg.RxBusReCommend
import com.torlanex.jlongg.mvvm.job.JobSubscribeOptionSelectPop
import com.torlanex.jlongg.new_base_ui.bean.SubscribeSelectBean
import com.torlanex.jlongg.new_base_ui.viewmodel.SubscribeJobViewModel
import com.torlanex.workimpl.ui.subscribe.adapter.SubscribeWorkListAdapter
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.compat.service.IUserService
import com.jz.common.compat.util.RxBus
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.scaffold.keel.service.ServiceHelper
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.worki.aroute.WorkARouteNavigationUtil

/**
 * Description 订阅招工信息列表页
 **/
@Route(path = "/subscribe/job/list")
class SubscribeJobActivity : BasicActivity<SubscribeJobViewModel>() {

    private lateinit var mViewBinding: ActivityJobSubscribeBinding

    private var subscribeJobAdapter: SubscribeWorkListAdapter? = null
    private val workList = arrayListOf<SubscribeSelectBean>()
    private val cityList = arrayListOf<SubscribeSelectBean>()
    /**
     * The flag is stored per user, under the user id string plus a fixed suffix, and defaults to
     * false. If no user service is found, the null id becomes the text "null", so every such user
     * shares one key.
     */
    private var notFirst = DataStoreProxy.instance().getValue(ServiceHelper.getServiceProvider(IUserService::class.java)?.userId.toString() + "is_first_open_subscribe_list_page", false)
    //工种筛选
    private lateinit var optionSelectPopWork: JobSubscribeOptionSelectPop
    //城市筛选
    private lateinit var optionSelectPopCity: JobSubscribeOptionSelectPop


    override fun createViewModel(): SubscribeJobViewModel =
            ViewModelProvider(this)[SubscribeJobViewModel::class.java]

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = ActivityJobSubscribeBinding.inflate(LayoutInflater.from(this))
        setContentView(mViewBinding.root)
        initView()
        initData()
        AppMarKEventUtil.initialize().visitPage("/user/sub/recruit/info/list")
        // 进入页面时清空订阅消息的未读数
        val info = DBFactory.getGroupDiscussionDbHelper().loadByGroupId("-18", "user_subscribe", true)
        if (info != null) {
            DBFactory.getGroupDiscussionDbHelper().clearUnReadCount(info)
            RxBus.getDefault().post(RxBusReCommend("user_subscribe"))
        }
    }

    /**
     * Both filters are reset to empty strings before the list refreshes, so a re-opened page loads
     * unfiltered and then fetches the subscription options again.
     */
    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        AppMarKEventUtil.initialize().visitPage("/user/sub/recruit/info/list")
        mViewModel?.setCity("")
        mViewModel?.setJobKey("")
        mViewBinding.commonRefreshView.refreshLayout.autoRefresh()
        mViewModel?.getMySubscribeJob()
    }

    fun initView() {

        mViewBinding.run {
            emptyBtn.setOnClickListener {
                Tracker.onClick(it)
                WorkARouteNavigationUtil.navigationSubscribeWorkType("")
            }

            titleLayout.setOnNavbarRightClickListener {
                Tracker.onClick(it)
                WorkARouteNavigationUtil.navigationSubscribeWorkType("")
            }

            // Both popups must be created here, before the listeners below use these lateinit
            // fields.
            optionSelectPopWork = JobSubscribeOptionSelectPop(this@SubscribeJobActivity, 0)
            optionSelectPopCity = JobSubscribeOptionSelectPop(this@SubscribeJobActivity, 1)

            titleLayout.setOnNavbarLeftClickListener {
                Tracker.onClick(it)
                finish()
            }

            mySubJobLayout.setOnClickListener {
                Tracker.onClick(it)
                // The popup opens only after selectData has filled the list. Until
                // getMySubscribeJob returns, tapping this filter does nothing.
                if (workList.isNotEmpty()) {
                    optionSelectPopWork.setData(workList)
                    optionSelectPopWork?.showPop(mViewBinding.root)
                    mySubJobBtn?.isSelected = true
                    mySubJobImg?.isSelected = true
                }
            }

            selectCityLayout.setOnClickListener {
                Tracker.onClick(it)
                if (cityList.isNotEmpty()) {
                    optionSelectPopCity.setData(cityList)
                    optionSelectPopCity?.showPop(mViewBinding.root)
                    selectCityBtn?.isSelected = true
                    selectCityImg?.isSelected = true
                }
            }

            // The popup's result replaces workList. updateWorkTitle then sets the job key, and
            // autoRefresh fires the refresh listener below, which reloads page one with the new
            // key.
            optionSelectPopWork?.setOnSelectListener { selectBeans, size ->
                workList.clear()
                workList.addAll(selectBeans)
                updateWorkTitle(size)
                commonRefreshView.refreshLayout.autoRefresh()
            }

            optionSelectPopWork?.setOnDismissListener {
                mySubJobBtn?.isSelected = false
                mySubJobImg?.isSelected = false
            }

            optionSelectPopCity?.setOnDismissListener {
                selectCityBtn?.isSelected = false
                selectCityImg?.isSelected = false
            }

            optionSelectPopCity?.setOnSelectListener { selectBeans, size ->
                cityList.clear()
                cityList.addAll(selectBeans)
                updateCityTitle(size)
                commonRefreshView.refreshLayout.autoRefresh()
            }


            commonRefreshView.addOnLoadMoreListener {
                mViewModel?.loadMore()
            }

            commonRefreshView.addOnRefreshListener {
                mViewModel?.refresh()
            }
            subscribeJobAdapter = SubscribeWorkListAdapter(this@SubscribeJobActivity)
            subscribeJobAdapter?.setOnItemClickListener(commonRefreshView.recyclerView)
            commonRefreshView.bindAdapter(subscribeJobAdapter)
        }
    }

    fun initData() {
        // Handles the first page, both on the initial load and after each refresh.
        mViewModel?.listData?.observe(this) { listDataUiModel ->
            mViewBinding.commonRefreshView.refreshLayout.finishRefresh()
            // Pages hold 20 items, so a shorter page means there is nothing left to load. For
            // example, 12 items turns off load-more.
            if ((listDataUiModel.list?.size ?: 0) < 20) {
                mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
            }
            // An empty or null list shows the empty layout, whose button leads to the work-type
            // subscription screen.
            if (listDataUiModel.list.isNullOrEmpty()) {
                mViewBinding.isEmptyLayout.isVisible = true
                mViewBinding.commonRefreshView.isVisible = false
            } else {
                mViewBinding.isEmptyLayout.isVisible = false
                mViewBinding.commonRefreshView.isVisible = true
            }

            subscribeJobAdapter?.addNewDataList(listDataUiModel.list)
            // The first time the page opens, the flag is stored as true, and the subscription
            // options are requested only after the list arrives. On later opens, initData requests
            // them straight away.
            if (!notFirst) {
                notFirst = true
                DataStoreProxy.instance().putValue(ServiceHelper.getServiceProvider(IUserService::class.java)?.userId.toString() + "is_first_open_subscribe_list_page", notFirst)
                if (listDataUiModel.list.isNullOrEmpty()) {

                } else {

                }
                mViewModel?.getMySubscribeJob()
            }
            // The current page number and item count are passed so the adapter can place its
            // watermark footer.
            subscribeJobAdapter?.addPublicityWatermarkFooterView(mViewBinding.commonRefreshView.recyclerView, mViewModel?.page!!, listDataUiModel.list?.size ?: 0)
        }

        mViewModel?.moreListData?.observe(this) { listDataUiModel ->
            if (listDataUiModel.list.isNullOrEmpty()) {
                mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
            } else {
                // A full page of 20 leaves load-more enabled. A shorter page, or an empty one,
                // ends paging.
                if (listDataUiModel.list!!.size < 20) {
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMoreWithNoMoreData()
                } else {
                    mViewBinding.commonRefreshView.refreshLayout.finishLoadMore()
                }
                subscribeJobAdapter?.addData(listDataUiModel.list!!)
            }
        }

        // Rebuilds both filter lists from the server response. City codes are turned into strings,
        // and work entries carry an empty code plus their wt_id. Updating the titles also pushes
        // the current keys to the view model.
        mViewModel?.selectData?.observe(this) {
            cityList.clear()
            workList.clear()
            it.city?.forEach {cityCells ->
                cityList.add(SubscribeSelectBean(cityCells.name!!, cityCells.code.toString()))
            }
            it.wt_list?.forEach {wtList ->
                workList.add(SubscribeSelectBean(wtList.wt_name, "", wtList.wt_id))
            }

            updateCityTitle(cityList.size)

            updateWorkTitle(workList.size)

            // A status of 2 asks the user whether to turn on push notifications.
            if (2 == it.status) {
                showCloseTipsDialog()
            }
        }

        mViewModel?.refresh()
        if (notFirst) {
            mViewModel?.getMySubscribeJob()
        }
    }

    /**
     * number is the selection count from the popup, or the full list size after selectData. With
     * one or fewer, the first selected city sets the label and key. If none is selected, the
     * method returns and leaves both unchanged.
     */
    private fun updateCityTitle(number: Int) {
        if (number <= 1) {
            val item = cityList.find { it.isSelect } ?: return
            mViewBinding.selectCityBtn.text = item.name
            (mViewModel as SubscribeJobViewModel).setCity(item.code)
        } else {
            // The selected codes are joined with a trailing comma, which the substring then
            // removes. For example, codes 110 and 120 give "110,120," and then "110,120", with the
            // label "城市·2".
            var city = ""
            cityList.forEach {
                if (it.isSelect) city = "$city${it.code},"
            }
            (mViewModel as SubscribeJobViewModel).setCity(city.substring(0, city.length - 1))
            mViewBinding.selectCityBtn.text = "城市·$number"
        }
    }

    private fun updateWorkTitle(number: Int) {
        if (number <= 1) {
            // Same rule as for cities: with no selected item, the title and job key stay as they
            // were.
            val item = workList.find { it.isSelect } ?: return
            mViewBinding.mySubJobBtn.text = item.name
            mViewModel?.setJobKey(item.workTypeId.toString())
        } else {
            // The work type ids are collected with trailing commas, and dropLast(1) removes the
            // last one. For example, ids 3 and 7 give the key "3,7" and the label "订阅工作·2".
            val sb = StringBuffer()
            var workTypeTitle = ""
            workList.forEach {
                if (it.isSelect) {
                    sb.append("${it.workTypeId},")
                    workTypeTitle = "$workTypeTitle${it.name},"
                }
            }
            mViewModel?.setJobKey(sb.dropLast(1).toString())
            mViewBinding.mySubJobBtn.text = "订阅工作·$number"
        }
    }

    /**
     * 显示开启推送通知提醒弹窗
     */
    private fun showCloseTipsDialog() {
        // Both buttons dismiss the dialog, but only the end (confirm) button calls
        // setSubscribeJobStatus.
        TextContentDoubleUnfilledBtWctDialog.Builder {
            TextContentDoubleUnfilledBtWctDialog(this)
        }
            .setContentText("检测到有符合您的招工信息无法推送给您，是否开启推送通知")
            .setBottomStartBtText("取消".tintWeakColor(this))
            .setBottomEndBtText("确定".tintPrimaryColor(this))
            .setTitleText("温馨提示")
            .setOnDialogViewClickListener { dialog, view ->
                dialog.dismissPopup()
                if (R.id.bt_bottom_end == view.id) {
                    mViewModel?.setSubscribeJobStatus()
                }
            }
            .build().show()
    }

}
