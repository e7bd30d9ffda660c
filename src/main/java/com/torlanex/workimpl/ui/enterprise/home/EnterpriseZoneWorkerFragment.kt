/*
 * Shows a paged list of worker cards for an enterprise zone, with the list content gated on the
 * zone's company verification state. Four filter values (city, work type, staff makeup, sort) and
 * the page number are held as fields and passed together to getEnterpriseSpecialWorkerInfo on the
 * activity-scoped view model. Results come back through mWorkerListLiveData, where mPage decides
 * whether the list is replaced or appended to. Filter changes reset paging through the refresh
 * view's listener. The city and work-type choices are saved and restored per special id, with a
 * null id treated as 0.
 */
package com.torlanex.workimpl.ui.enterprise.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.bean.worklist.WorkerEntity
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.CommonLocationInfoUtil
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.viewempty.EmptyView
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkEnterpriseZoneWorkerEmptyNoAuthenticationBinding
import com.jz.workimpl.databinding.WorkFragmentEnterpriseZoneWorkerBinding

/**
 * 企业专区：工人名片
 *
 */
class EnterpriseZoneWorkerFragment : BasicFragment<EnterpriseZoneHomeViewModel>() {

    /**
     * Current page; the list observer replaces the list when this is 1 and appends otherwise. It
     * is set back to 1 only in autoRefresh(), which only the refresh listener calls.
     */
    private var mPage = 1
    /**
     * Holds a comma-joined list of city codes. It keeps "0" when nothing is saved and the GPS
     * location has no city.
     */
    private var mCityCodeSelect: String? = "0" // 选择的城市区域
    private var mWorkTypeIdsSelect: String? = "0" // 选择的工种
    private var mSelectedRoleTypeCode: Int? = 0 // 选择的人员构成
    /**
     * These defaults are what the request sends in the blurred (vague) mode, because
     * initSelectData is skipped there.
     */
    private var mSelectedSortCode: Int? = 1 // 选择排序方式
    private lateinit var mViewBinding: WorkFragmentEnterpriseZoneWorkerBinding
    private lateinit var mAdapter: EnterpriseZoneWorkerAdapter
    /**
     * Inflated only when the company is not verified; it then serves as the adapter's empty view.
     */
    private var mNoAuthenticationViewBinding: WorkEnterpriseZoneWorkerEmptyNoAuthenticationBinding? = null
    /**
     * Work types last picked; their ids pre-select the work-type selector.
     */
    private val mLastSelectWorkTypeList: MutableList<WorkTypeDto> = mutableListOf()

    override fun createViewModel(): EnterpriseZoneHomeViewModel {
        // Scoped to the activity, so mSpecialId and mEnterpriseSpecialConfig are shared with the
        // host activity rather than owned by this fragment.
        return ViewModelProvider(requireActivity()).get(EnterpriseZoneHomeViewModel::class.java)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        mViewBinding = WorkFragmentEnterpriseZoneWorkerBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must exist before initView, which configures it and may call loadData.
        mAdapter = EnterpriseZoneWorkerAdapter(requireActivity())
        mAdapter.setPageType(3)
        mAdapter.setSpecialId(mViewModel.mSpecialId ?: 0L)
        initWorkerFilterView()
        mViewBinding.rvWorker.setAdapter(mAdapter)
        initView()
        setViewListener()
    }

    /**
     * Restores the saved filters into both the request fields and the filter bar; it runs only for
     * verified, non-blurred zones.
     */
    private fun initSelectData() {
        // 初始化城市数据
        val cityList = SPCompatUtils.getEnterpriseZoneWorkerCitiesFilter(mViewModel.mSpecialId ?: 0L)
        // With no saved cities, the GPS city is used only when it has both a code and a name.
        if (cityList.isNullOrEmpty()) {
            // 设置一个默认城市
            val locationInfoBean = CommonLocationInfoUtil.getLocationInfoFromGps()
            if (locationInfoBean.cityCode != null && locationInfoBean.cityName != null) {
                mCityCodeSelect = locationInfoBean.cityCode!!
                val cityDataBean = CityDataBean("", locationInfoBean.cityCode!!, locationInfoBean.cityName!!)
                mViewBinding.viewFilterWorker.showSelectCity(cityDataBean, false)
            }
        } else {
            makeUpCityData(cityList)
        }

        // 初始化工种数据
        val filterWorkTypeList = SPCompatUtils.getEnterpriseZoneWorkerWorkTypeFilter(mViewModel.mSpecialId ?: 0L)
        if (!filterWorkTypeList.isNullOrEmpty()) {
            makeUpWorkTypeData(filterWorkTypeList)
        } else {
            mViewBinding.viewFilterWorker.showSelectWorkTypeForEnterpriseZone(null, false)
        }
    }

    private fun makeUpCityData(cityList: MutableList<CityDataBean>) {
        // For example, saved cities with codes A and B give "A,B".
        mCityCodeSelect = cityList.joinToString(",") { it.getCityCode() }
        mViewBinding.viewFilterWorker.showSelectCity(cityList, false)
    }

    private fun makeUpWorkTypeData(workTypeList: MutableList<WorkTypeDto>) {
        // Adds without clearing, so this relies on being run once per view, from initSelectData.
        mLastSelectWorkTypeList.addAll(workTypeList)
        mWorkTypeIdsSelect = workTypeList.joinToString(",") { it.id.toString() }
        mViewBinding.viewFilterWorker.showSelectWorkTypeForEnterpriseZone(workTypeList, false)
    }

    private fun initWorkerFilterView() {

        // The city branch only records the click. The picked city arrives later through the city
        // callback below.
        mViewBinding.viewFilterWorker.addOnItemClickListener { id ->
            when (id) {
                R.id.cl_work_area -> {
                    // 选择城市
                    clickButton("工人名片-城市筛选", 13)
                }
                R.id.cl_work_type -> {
                    // 选择工种
                    openWorkTypeSelectorPage()
                    clickButton("工人名片-工种筛选", 14)
                }
                R.id.cl_staff_compose -> {
                    // 选择人员组成
                    mViewBinding.viewFilterWorker.showStaffComposeFilterPopup()
                    clickButton("工人名片-人员构成筛选", 15)
                }
                R.id.cl_work_sort -> {// 排序方式
                    mViewBinding.viewFilterWorker.showSortFilterPopup()
                    clickButton("工人名片-排序方式", 16)
                }
            }
        }

        // 选择城市回调
        mViewBinding.viewFilterWorker.addOnCityCodeSelectedCallListener { cityCode ->
            mViewBinding.viewRefresh.setEnableRefresh(true)
            mViewBinding.viewRefresh.setEnableLoadMore(true)
            mCityCodeSelect = cityCode
            // The refresh view's listener is what resets mPage and reloads, so the new filter
            // applies from page 1.
            mViewBinding.viewRefresh.autoRefresh()

            // Only a non-empty selection is saved, so clearing the cities leaves the earlier saved
            // list in place.
            if (mViewBinding.viewFilterWorker.getLastSelectCityDataList().isNotEmpty()) {
                SPCompatUtils.saveEnterpriseZoneWorkerCitiesFilter(mViewModel.mSpecialId ?: 0L, mViewBinding.viewFilterWorker.getLastSelectCityDataList())
            }
        }

        // 选择工种回调
        mViewBinding.viewFilterWorker.addOnWorkTypeCodeSelectedCallListener { workTypeIds ->
            mViewBinding.viewRefresh.setEnableRefresh(true)
            mViewBinding.viewRefresh.setEnableLoadMore(true)
            // Work-type ids are not saved here; saving happens in the selector callback in
            // openWorkTypeSelectorPage.
            mWorkTypeIdsSelect = workTypeIds
            mViewBinding.viewRefresh.autoRefresh()
        }

        // 选择人员组成
        mViewBinding.viewFilterWorker.addOnStaffComposeCodeSelectedCallListener { code ->
            mViewBinding.viewRefresh.setEnableRefresh(true)
            mViewBinding.viewRefresh.setEnableLoadMore(true)
            mSelectedRoleTypeCode = code
            mViewBinding.viewRefresh.autoRefresh()
        }

        // 选择排序筛选回调
        mViewBinding.viewFilterWorker.addOnSortCodeSelectedCallListener { code ->
            mViewBinding.viewRefresh.setEnableRefresh(true)
            mViewBinding.viewRefresh.setEnableLoadMore(true)
            mSelectedSortCode = code
            mViewBinding.viewRefresh.autoRefresh()
        }

    }

    private fun openWorkTypeSelectorPage() {
        // Work types with a null id are skipped, so they are not pre-selected.
        val listUma = mutableListOf<Long>()
        mLastSelectWorkTypeList.forEach {
            if (it.id != null) {
                listUma.add(it.id!!)
            }
        }
        // The result replaces the previous selection, is saved under the special id, and is shown
        // with true, where restoring saved data passes false.
        WorkTypeSelectorUtils.showWorkTypePage(this, listUma) { list ->
            mLastSelectWorkTypeList.clear()
            mLastSelectWorkTypeList.addAll(list)
            SPCompatUtils.saveEnterpriseZoneWorkerWorkTypeFilter(mViewModel.mSpecialId ?: 0L, mLastSelectWorkTypeList)
            mViewBinding.viewFilterWorker.showSelectWorkTypeForEnterpriseZone(mLastSelectWorkTypeList, true)
        }
    }

    private fun initView() {
        // A config that is null counts as unverified. In that case no request is made and the auth
        // prompt becomes the list's empty view.
        if (mViewModel.mEnterpriseSpecialConfig != null && mViewModel.mEnterpriseSpecialConfig!!.company_verified) {
            // 认证通过，正常执行逻辑
            mViewBinding.viewRefresh.setEnableRefresh(true)
            mViewBinding.viewRefresh.setEnableLoadMore(true)
            // Blurred mode hides the filter bar and shows the publish tip instead.
            if (mViewModel.mEnterpriseSpecialConfig != null && mViewModel.mEnterpriseSpecialConfig!!.vague_status) {
                // 脱敏信息展示
                mViewBinding.viewFilterWorker.visibility = View.GONE
                mViewBinding.llToPublishTip.visibility = View.VISIBLE
                mAdapter.setUseVague(true)
            } else {
                // 非脱敏信息展示，数据正常展示
                mViewBinding.viewFilterWorker.visibility = View.VISIBLE
                mViewBinding.llToPublishTip.visibility = View.GONE
                mAdapter.setUseVague(false)
                initSelectData()
            }

            // 初始化数据
            loadData(true)
        } else {
            mViewBinding.viewFilterWorker.visibility = View.GONE
            mViewBinding.llToPublishTip.visibility = View.GONE
            // 未通过认证，加载认证提示数据
            mNoAuthenticationViewBinding = WorkEnterpriseZoneWorkerEmptyNoAuthenticationBinding.inflate(layoutInflater)
            mAdapter.setEmptyView(mNoAuthenticationViewBinding!!.root)
            mNoAuthenticationViewBinding!!.ivToAuthentication?.setOnClickListener {
                // 跳转认证逻辑
                CommonH5NavigationUtil.jumpToBusinessEquityPage()
                clickButton("工人名片-引导实名认证", 10)
            }
            // Both gestures stay off, so an unverified zone never requests data.
            mViewBinding.viewRefresh.setEnableRefresh(false)
            mViewBinding.viewRefresh.setEnableLoadMore(false)
        }
    }

    private fun loadData(isShowLoading: Boolean = false) {
        // Argument order is city, work type, sort, staff makeup, page.
        mViewModel.getEnterpriseSpecialWorkerInfo(mCityCodeSelect, mWorkTypeIdsSelect, mSelectedSortCode, mSelectedRoleTypeCode, mPage, isShowLoading = isShowLoading)
    }

    private fun autoRefresh() {
        mPage = 1
        loadData()
    }

    override fun subscribeData() {
        super.subscribeData()

        mViewModel.mWorkerListLiveData.observe(this) { data ->
            if (mPage == 1) {
                mViewBinding.viewRefresh.finishRefresh()
                // An empty first page clears the list, shows the empty view, and turns off both
                // gestures until a filter change re-enables them.
                if (data.isNullOrEmpty()) {
                    // 底部没有数据了，并展示一页空状态页面
                    mAdapter.addNewDataList(mutableListOf<WorkerEntity>())
                    val emptyView = EmptyView(requireActivity()).apply {
                        this.setEmptyTips("暂无相关信息")
                        this.changeMarginTop(100)
                    }
                    mAdapter.setEmptyView(emptyView)
                    // 禁用刷新和加载更多
                    mViewBinding.viewRefresh.setEnableRefresh(false)
                    mViewBinding.viewRefresh.setEnableLoadMore(false)
                } else {
                    mAdapter.addNewDataList(data!!)
                }
            } else {
                // On a later page, an empty result only marks the end of the list; mPage keeps its
                // incremented value.
                mViewBinding.viewRefresh.finishLoadMore()
                if (data.isNullOrEmpty()) {
                    // 底部没有数据了，
                    mViewBinding.viewRefresh.setNoMoreData(true)
                } else {
                    // 正常展示
                    mAdapter.addData(data)
                }
            }
        }
    }

    private fun setViewListener() {
        mViewBinding.viewRefresh.setOnRefreshListener {
            autoRefresh()
            // Load-more is turned back on because the empty-page path above can turn it off.
            mViewBinding.viewRefresh.setEnableLoadMore(true)
        }

        mViewBinding.viewRefresh.setOnLoadMoreListener {
            // The page is incremented before the request so that the observer sees mPage greater
            // than 1 and appends.
            mPage++
            loadData()
        }

        mViewBinding.llToPublishView.setOnClickListener {
            toPriseRecruit()
        }

        mViewBinding.flClosePublishTop.setOnClickListener {
            // This only hides the tip on the current view; nothing is saved.
            mViewBinding.llToPublishTip.visibility = View.GONE
        }

    }


    private fun toPriseRecruit() {
        // The special id is narrowed from Long to Int for navigation, with null sent as 0.
        WorkARouteNavigationUtil.navigationEnterPriseRecruit(1, (mViewModel.mSpecialId ?: 0L).toInt())
        clickButton("工人名片-引导发布岗位（上方）", 11)
    }

    private fun clickButton(title: String, seat: Int) {
        // The view model takes the position code first and the title second, the reverse of this
        // method's parameters.
        mViewModel.clickMark(seat, title)
    }

}
