/*
 * Shows a paged list of part-time jobs, filtered by a config object and a list of cities passed in
 * the launching intent. onCreate inflates the layout, styles the status bar, loads the cities and
 * wires up the list, then asks the view model for the first page. Pull-to-refresh, load-more and
 * picking new cities all go through getWorkListData. That method joins the config's sector values
 * and the selected city codes into comma-separated strings for the view model. The observer in
 * subscribeData replaces the list for page one and appends for later pages.
 * mLastSelectCityDataList holds the selection used both for the label and for every request.
 */
package com.torlanex.workimpl.ui.findwork.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torlanex.workimpl.bean.worklist.KingKongConfigBean
import com.torlanex.workimpl.bean.worklist.WorkListEntity
import com.torlanex.workimpl.ui.cityselector.CitySelectorHelper
import com.torlanex.workimpl.ui.findwork.adapter.WorkListPartTimeJobKingKongAdapter
import com.torlanex.workimpl.ui.findwork.util.FindWorkAddressSelectorUtil
import com.torlanex.workimpl.ui.findwork.viewmodel.PartTimeJobKingKongViewModel
import com.jz.basic.tools.ThemeUtils
import com.jz.common.city.bean.CityDataBean
import com.jz.common.utils.RvAutoLoadOnScrollListener
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityPartTimeJobKingKongBinding
import java.util.ArrayList

class PartTimeJobKingKongActivity : BasicActivity<PartTimeJobKingKongViewModel>() {

    companion object {
        private const val KEY_KING_KONG_CONFIG = "key_king_kong_config"
        private const val KEY_ADDRESS = "key_address"

        fun startActivity(context: Context?, cityDataList: ArrayList<CityDataBean>? = null, kingKongConfigBean: KingKongConfigBean) {
            // With a null context the call returns and nothing is launched.
            context ?: return
            context.startActivity(Intent(context, PartTimeJobKingKongActivity::class.java)
                .putExtra(KEY_ADDRESS, cityDataList)
                .putExtra(KEY_KING_KONG_CONFIG, kingKongConfigBean))
        }
    }

    private lateinit var mViewBinding: WorkActivityPartTimeJobKingKongBinding

    private var mWorkListAdapter: WorkListPartTimeJobKingKongAdapter? = null

    /**
     * The safe casts give null when an extra is missing or has another type, so both values stay
     * nullable.
     */
    private val kingKongConfig: KingKongConfigBean? by lazy(LazyThreadSafetyMode.NONE) { intent.getSerializableExtra(KEY_KING_KONG_CONFIG) as? KingKongConfigBean }
    private val cityDataList: ArrayList<CityDataBean>? by lazy(LazyThreadSafetyMode.NONE) { intent.getSerializableExtra(KEY_ADDRESS) as? ArrayList<CityDataBean> }

    /** 记录上一次选择的城市集合。*/
    private val mLastSelectCityDataList = mutableListOf<CityDataBean>()

    override fun createViewModel(): PartTimeJobKingKongViewModel {
        return ViewModelProvider(this).get(PartTimeJobKingKongViewModel::class.java)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityPartTimeJobKingKongBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)
        setStatusBar()
        initView()
        // This first request also counts as a refresh, because isRefresh keeps its default of
        // true.
        getWorkListData(isInitData = true) // 获取兼职列表数据。
    }

    override fun subscribeData() {
        super.subscribeData()
        mViewModel.mWorkListLiveData.observe(this) { mList: List<WorkListEntity>? ->
            mViewBinding.refreshLayout.finishRefresh()
            mViewBinding.refreshLayout.finishLoadMore()
            // On page one an empty result shows the empty view and turns off load-more. A
            // non-empty result turns load-more back on, clears the no-more flag and replaces the
            // list.
            if (mViewModel.currentPage == 1) {
                if (mList.isNullOrEmpty()) {
                    mWorkListAdapter?.addNewDataList(mList)
                    mWorkListAdapter?.setEmptyView(this, R.layout.work_part_time_king_kong_empty_view)
                    mViewBinding.refreshLayout.setEnableLoadMore(false)
                } else {
                    mViewBinding.refreshLayout.setEnableLoadMore(true)
                    mViewBinding.refreshLayout.setNoMoreData(false)
                    mWorkListAdapter?.removeEmptyView()
                    mWorkListAdapter?.removeAllFooterView()
                    mWorkListAdapter?.addNewDataList(mList)
                }
            } else {
                // On a later page an empty result marks the end of the list, and items are only
                // appended otherwise.
                if (mList.isNullOrEmpty()) {
                    mViewBinding.refreshLayout.setNoMoreData(true)
                } else {
                    mWorkListAdapter?.addData(mList)
                }
            }
        }
    }

    private fun setStatusBar() {
        mIStatusBar.immersionBar
            .statusBarColorInt(ThemeUtils.getThemeColor(this, R.attr.scaffold_theme_dark_9_color))
            .statusBarDarkFont(true)
            .fitsSystemWindows(true)
            .init()
    }

    private fun initView() {
        showSelectedCity(cityDataList)  // 显示默认城市。
        initWorkRV()    // 初始化兼职列表。
        mViewBinding.tvTitle.text = kingKongConfig?.name
        mViewBinding.tvWorkArea.setOnClickListener {
            // The current selection goes to the selector. The callback updates the label and
            // starts a refresh, which runs the refresh listener and reloads from page one with the
            // new city codes.
            FindWorkAddressSelectorUtil.openAddressSelectorPage(this, mLastSelectCityDataList, 3) { selectedCityList ->
                showSelectedCity(selectedCityList)
                autoRefresh()
            }
        }
        mViewBinding.ivBack.setOnClickListener { finish() }
    }

    private fun showSelectedCity(mList: List<CityDataBean>?) {
        // The list is cleared first, so a null or empty argument leaves no cities selected.
        mLastSelectCityDataList.clear()
        if (!mList.isNullOrEmpty()) mLastSelectCityDataList.addAll(mList)
        val cityNameText = CitySelectorHelper.formatCityNameForFindWork(mList)
        // When the formatted text is empty, a placeholder label is shown instead.
        mViewBinding.tvWorkArea.text = if (cityNameText.isEmpty()) "选择城市" else cityNameText
    }

    /** 初始化兼职列表。*/
    private fun initWorkRV() {
        val manager = LinearLayoutManager(this)
        mWorkListAdapter = WorkListPartTimeJobKingKongAdapter(this)
        mViewBinding.rvWork.layoutManager = manager
        mViewBinding.rvWork.adapter = mWorkListAdapter
        mWorkListAdapter?.setOnItemClickListener(mViewBinding.rvWork)
        mViewBinding.rvWork.addOnScrollListener(object : RvAutoLoadOnScrollListener(true) {
            override fun autoLoadData() {
                // Scrolling near the end triggers the refresh layout's load-more, which in turn
                // calls getWorkListData.
                mViewBinding.refreshLayout.autoLoadMoreNosense()
            }

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {}
        })

        mViewBinding.refreshLayout.setOnRefreshListener { getWorkListData() }
        // A load-more passes isRefresh as false, so the view model can tell it apart from a
        // reload.
        mViewBinding.refreshLayout.setOnLoadMoreListener { getWorkListData(isRefresh = false) }
    }

    private fun autoRefresh() {
        mViewBinding.refreshLayout.autoRefresh()
    }

    private fun getWorkListData(isRefresh: Boolean = true, isInitData: Boolean = false) {
        // 获取兼职列表数据。
        val groupNo = kingKongConfig?.jumpConfig?.jobBelongSector?.joinToString(",") ?: ""
        mViewModel.getWorkListData(groupNo, mSelectedCityCode, isRefresh, isInitData)
    }

    /** 城市编码在请求参数中需要使用‘,’分割。*/
    private val mSelectedCityCode: String
        get() {
            // The codes are rebuilt from the current selection on each read. Two cities with codes
            // 110000 and 310000 give "110000,310000", and an empty selection gives "".
            return mLastSelectCityDataList.joinToString(",") {
                it.code.toString()
            }
        }
}
