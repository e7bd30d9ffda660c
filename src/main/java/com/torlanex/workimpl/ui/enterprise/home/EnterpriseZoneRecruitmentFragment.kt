/*
 * Shows the enterprise-zone recruitment list and lets the user narrow it by city, work type and
 * label. It shares its view model with the host activity. initData asks that view model for the
 * stored city and work-type filters, and the observer on that data fills the filter fields, loads
 * page one and requests the label config. Each filter page's callback updates its field and button
 * text, and saves city or work-type choices under mSpecialId. It then triggers a refresh, whose
 * listener calls getListData with the current codes. The list observer uses the view model's
 * workPage to decide whether to replace rows, append them or show an empty view.
 */
package com.torlanex.workimpl.ui.enterprise.home

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.dto.resp.WorkTypeDto
import com.torlanex.workimpl.common.oldspcompat.SPCompatUtils
import com.torlanex.workimpl.repo.WorkTypeService
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.ui.labelfilter.LabelFilterActivity
import com.torlanex.workimpl.ui.labelfilter.WorkLabelsBean
import com.torlanex.workimpl.util.worklist.WorkListUtil
import com.torlanex.workimpl.util.worktype.WorkTypeSelectorUtils
import com.jz.basic.tools.StringUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.city.repo.CityDataRepo
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.scaffold.keel.ui.BasicFragment
import com.jz.scaffold.viewempty.EmptyView
import com.jz.workimpl.databinding.WorkFragmentEnterpriseZoneRecruitmentBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 企业专区招工列表
 */
class EnterpriseZoneRecruitmentFragment : BasicFragment<EnterpriseZoneHomeViewModel>() {

    /**
     * Assigned in onCreateView; every observer and click handler below reads it.
     */
    lateinit var mViewBinding: WorkFragmentEnterpriseZoneRecruitmentBinding

    // 招工adapter
    private var mAdapter: EnterpriseZoneRecruitmentAdapter? = null

    // 选择的城市code
    private var mSelectedCityCode: String? = null
    /**
     * Codes of the last chosen cities, passed to the city page as its preselection and refilled
     * from the stored filter and from each selector result.
     */
    private var mLastSelectedCityCodeList = ArrayList<String>()

    // 选择的工种code
    private var mSelectedWorkTypeCode: String? = null
    /**
     * Last chosen work types: their ids preselect the work-type page, their count and first name
     * drive the button text, and judgeShowSelectLabel checks their ids.
     */
    private val mLastSelectWorkTypeList: MutableList<WorkTypeDto> = mutableListOf()

    // 标签筛选的labelCodeList
    private var mLastSelectedLabelList: ArrayList<WorkLabelsBean> = ArrayList()
    /**
     * Label tag string sent with each list request; it stays null until the label page returns a
     * result.
     */
    private var mSelectLabelCode: String? = null

    /**
     * Built on first use from the application context; it is null if the fragment has no activity
     * then, and judgeShowSelectLabel treats that as not filterable.
     */
    private val mWorkTypeService: WorkTypeService? by lazy {
        activity?.applicationContext?.let { WorkTypeService(it) }
    }

    override fun createViewModel(): EnterpriseZoneHomeViewModel {
        // Scoped to the activity, so this fragment shares one instance with the activity and its
        // other fragments.
        return ViewModelProvider(requireActivity())[EnterpriseZoneHomeViewModel::class.java]
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewBinding = WorkFragmentEnterpriseZoneRecruitmentBinding.inflate(inflater, container, false)
        return mViewBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Views and listeners are set up before the filter request, so the adapter exists when the
        // first data arrives.
        initView()
        initData()
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mWorkFilterLiveData.observe(this) {
            //城市筛选数据
            initLastSelectedCityData(it.citys)
            //工种筛选数据
            initLastSelectedWorkType(it.workTypes)

            // Filters are restored first, so page one is requested with the stored city and
            // work-type codes, with the loading indicator shown.
            getListData(true, true)
            mViewModel.getFilterTagConfig()
        }
        mViewModel.mWorkListLiveData.observe(this) {
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()

            // Page 1 replaces the list and later pages append. For example, an empty page 1 shows
            // the empty view and disables load-more, while an empty page 3 only marks that there
            // is no more data.
            val page = mViewModel.workPage
            if (page == 1) {
                if (it.isNullOrEmpty()) {
                    mAdapter?.addNewDataList(it)
                    activity?.let { activity ->
                        val emptyView = EmptyView(activity)
                        emptyView.setEmptyTips("暂无相关信息")
                        emptyView.changeMarginTop(100)
                        mAdapter?.setEmptyView(emptyView)
                        mViewBinding.refreshLayout.setEnableLoadMore(false)
                    }
                } else {
                    // Clears any load-more block left by an earlier empty first page or by
                    // reaching the end of paging.
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)

                    mAdapter?.removeEmptyView()
                    mAdapter?.addNewDataList(it)
                    // Returns to the first real row after a new first page; scrollToPosition adds
                    // the header count.
                    scrollToPosition(0)
                }
            } else {
                if (it.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                } else {
                    mAdapter?.addData(it)
                }
            }
        }

        mViewModel.mLabelFilterLiveData.observe(this) {
            // Shown whenever label config arrives; judgeShowSelectLabel may then hide it, but its
            // early returns leave it visible.
            mViewBinding.clWorkLabel.visibility = View.VISIBLE
            judgeShowSelectLabel()
        }
    }

    private fun initView() {
        initWorkRV()
        initOnClickListener()
        initEnterpriseAuthLayout()
    }

    private fun initData() {
        mViewModel.getFilterCityAndWorkTypeData()
    }

    private fun initOnClickListener() {
        // 工作地点筛选按钮
        mViewBinding.clWorkArea.setOnClickListener {
            openCitySelectorPage()

            mViewModel.clickMark(4, "招工-地区筛选")
        }

        // 工种筛选按钮
        mViewBinding.clWorkType.setOnClickListener {
            openWorkTypeSelectorPage()

            mViewModel.clickMark(5, "招工-工种筛选")
        }

        // 选择标签
        mViewBinding.clWorkLabel.setOnClickListener {
            openLabelFilterPage()

            mViewModel.clickMark(17, "标签筛选")
        }

        // 企业权益认证
        mViewBinding.tvGoAuth.setOnClickListener {
            CommonH5NavigationUtil.jumpToBusinessEquityPage()

            mViewModel.clickMark(7, "招工-引导去认证")
        }

        // 关闭企业权益认证
        mViewBinding.flCloseAuth.setOnClickListener {
            // Hides the banner for this view only; nothing is stored, so it shows again when the
            // view is rebuilt.
            mViewBinding.llEnterpriseAuth.visibility = View.GONE
        }
    }

    private fun initWorkRV() {
        // Null when the fragment has no activity, in which case every mAdapter?. call below does
        // nothing.
        mAdapter = activity?.let { EnterpriseZoneRecruitmentAdapter(it, mViewModel.mEnterpriseSpecialConfig) }
        mViewBinding.rvWork.adapter = mAdapter
        mAdapter?.setOnItemClickListener(mViewBinding.rvWork)
        // Near the list end it calls autoLoadMoreNosense, which reaches the load-more listener
        // below. The empty onScrollStateChanged override means the parent's version is not called.
        mViewBinding.rvWork.addOnScrollListener(object : RvAutoLoadOnScrollListener(true) {
            override fun autoLoadData() {
                mViewBinding.refreshLayout.autoLoadMoreNosense()
            }

            // 不处理滚动状态变化
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            }
        })
        // Both pull-to-refresh and autoRefresh land here: page one is reloaded with the current
        // filters and no loading indicator.
        mViewBinding.refreshLayout.setOnRefreshListener { getListData(isRefresh = true, isShowLoading = false) }
        mViewBinding.refreshLayout
            .setOnLoadMoreListener { getListData(isRefresh = false, isShowLoading = false) }
    }

    /**
     * 企业权益认证
     */
    private fun initEnterpriseAuthLayout() {
        // Comparing with true makes a null config or null flag count as unverified, so the banner
        // shows.
        val isAuthenticationStatus = mViewModel.mEnterpriseSpecialConfig?.company_verified == true
        if (isAuthenticationStatus) {
            mViewBinding.llEnterpriseAuth.visibility = View.GONE
        } else {
            mViewBinding.llEnterpriseAuth.visibility = View.VISIBLE
        }
    }

    private fun scrollToPosition(position: Int) {
        // Offsets by the header count. With one header, position 3 scrolls to 4, and 0 or any
        // negative value scrolls to 1.
        if (position > 0) {
            mViewBinding.rvWork.scrollToPosition(position + (mAdapter?.headerLayoutCount ?: 0))
        } else {
            mViewBinding.rvWork.scrollToPosition(mAdapter?.headerLayoutCount ?: 0)
        }
    }

    private fun autoRefresh() {
        mViewBinding.refreshLayout.autoRefresh()
    }

    /**
     * 获取列表数据
     */
    private fun getListData(isRefresh: Boolean, isShowLoading: Boolean) {
        // Passes the current codes unchanged; null or empty codes go to the view model as they
        // are.
        mViewModel.getEnterpriseSpecialWorkInfo(
            mSelectedCityCode,
            mSelectedWorkTypeCode,
            mSelectLabelCode,
            isRefresh,
            isShowLoading
        )
    }

    /**
     * 打开工作地点筛选页面
     */
    private fun openCitySelectorPage() {
        CitySelectorHelper.openPageFromFindWork(requireActivity(), mLastSelectedCityCodeList) { activityResult ->
            if (activityResult.resultCode != Activity.RESULT_OK) return@openPageFromFindWork
            // Any city list in the result is read only when it is RESULT_OK; a cancelled page
            // leaves every filter untouched.
            val selectedCityList = activityResult.data?.getSerializableExtra("cityDataList") as ArrayList<CityDataBean>?
            mLastSelectedCityCodeList.clear()
            selectedCityList?.forEach {
                mLastSelectedCityCodeList.add(it.code)
            }
            // An empty selection is not saved, so the previously stored city filter stays in
            // storage.
            if (!selectedCityList.isNullOrEmpty()) {
                SPCompatUtils.saveEnterpriseZoneJobCitiesFilter(
                    mViewModel.mSpecialId ?: 0L,
                    selectedCityList
                )
            }

            // 展示选择工作城市
            val storeCityName: String = CitySelectorHelper.formatCityName(selectedCityList)
            mViewBinding.tvWorkArea.text = storeCityName

            // With no city chosen, the national entry's code is sent instead. Two cities with
            // codes a and b give "a,b".
            val cityList = if (selectedCityList.isNullOrEmpty()) {
                mutableListOf(CityDataRepo.initNationalData())
            } else {
                selectedCityList
            }
            mSelectedCityCode = StringUtils.joinToString(cityList, ",") { it.code }

            autoRefresh()
        }
    }

    /**
     * 打开工种筛选页面
     */
    private fun openWorkTypeSelectorPage() {
        // Only ids are handed to the selector; types without an id are dropped by mapNotNull.
        val workTypeList = ArrayList(mLastSelectWorkTypeList).mapNotNull { it.id }
        WorkTypeSelectorUtils.showWorkTypePage(this, workTypeList) {
            mLastSelectWorkTypeList.clear()
            mLastSelectWorkTypeList.addAll(it)
            // Unlike cities, this is saved even when the list is empty.
            SPCompatUtils.saveEnterpriseZoneJobWorkTypeFilter(
                mViewModel.mSpecialId ?: 0L,
                mLastSelectWorkTypeList
            )

            // The text and code are updated first so that the refresh uses the new code; label
            // visibility is then rechecked for the new types.
            handleLastSelectedWorkType()
            autoRefresh()
            judgeShowSelectLabel()
        }
    }

    /**
     * 打开标签筛选页面
     */
    private fun openLabelFilterPage() {
        activity?.let {
            LabelFilterActivity.start(
                it,
                LabelFilterActivity.TYPE_ENTERPRISE,
                mLastSelectedLabelList,
                mViewModel.mSpecialId?.toInt()
            ) { labelList ->
                mLastSelectedLabelList.clear()
                mLastSelectedLabelList.addAll(labelList)
                // 展示选择标签
                mViewBinding.tvWorkLabel.text = LabelFilterActivity.getLabelShowText(labelList)
                // This result becomes mSelectLabelCode, which every following getListData call
                // sends.
                mSelectLabelCode = LabelFilterActivity.getLabelTagId(labelList)

                autoRefresh()
            }
        }
    }

    private fun initLastSelectedCityData(lastSelectedCityList: List<CityDataBean>?) {
        mLastSelectedCityCodeList.clear()
        lastSelectedCityList?.forEach {
            mLastSelectedCityCodeList.add(it.code)
        }
        // Joins the stored codes directly, with none of the national fallback used by the
        // city-page callback.
        mSelectedCityCode = StringUtils.joinToString(mLastSelectedCityCodeList, ",")
        val storeCityName: String = CitySelectorHelper.formatCityName(lastSelectedCityList)
        mViewBinding.tvWorkArea.text = storeCityName
    }

    /**
     * 获取上次筛选的工种
     */
    private fun initLastSelectedWorkType(lastSelectedWorkTypeList: List<WorkTypeDto>?) {
        mLastSelectWorkTypeList.clear()
        if (!lastSelectedWorkTypeList.isNullOrEmpty()) {
            mLastSelectWorkTypeList.addAll(lastSelectedWorkTypeList)
        }
        handleLastSelectedWorkType()
    }

    private fun handleLastSelectedWorkType() {
        // Defaults apply when the list is empty. One type shows its name cut by
        // getSpecifyLengthString to length 5, while three types show "工种·3" with the code
        // "id1,id2,id3".
        var showText = "全部工种"
        var workTypeCode = ""
        if (mLastSelectWorkTypeList.isNotEmpty()) {
            // 显示工种类型名称
            showText = if (mLastSelectWorkTypeList.size > 1) {
                "工种·${mLastSelectWorkTypeList.size}"
            } else {
                StringUtils.getSpecifyLengthString(mLastSelectWorkTypeList[0].name ?: showText, 5)
            }
            //选择的工种
            workTypeCode = StringUtils.joinToString(mLastSelectWorkTypeList, ",") {
                it.id?.toString()
            }
        }
        mSelectedWorkTypeCode = workTypeCode
        mViewBinding.tvWorkType.text = showText
    }

    /**
     * 处理是否允许筛选标签
     */
    private fun judgeShowSelectLabel() {
        // Leaves the label button's visibility unchanged when there is no label config.
        if (mViewModel.mLabelFilterLiveData.value.isNullOrEmpty()) {
            return
        }

        // With no work type chosen, the check is skipped and the button keeps its current
        // visibility.
        if (mLastSelectWorkTypeList.isEmpty()) {
            return
        }

        // The filterable check runs on the IO dispatcher, and only the visibility change is posted
        // back to the main thread.
        lifecycleScope.launch(Dispatchers.IO) {
            val workTypeIdList = mLastSelectWorkTypeList.mapNotNull { it.id }
            val showSelect = mWorkTypeService?.let {
                WorkListUtil.getWorkTypeFilterable(workTypeIdList, it)
            } ?: false
            withContext(Dispatchers.Main) {
                mViewBinding.clWorkLabel.visibility = if (showSelect) View.VISIBLE else View.GONE
            }
        }
    }
}
