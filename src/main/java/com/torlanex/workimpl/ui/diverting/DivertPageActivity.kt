/*
 * Shows a completion page after a record is saved, then lists jobs filtered by the city and work
 * type passed in the intent. onCreate inflates the binding, subscribes to the view model, styles
 * the bars, reads intent extras into fields, builds the header and listeners, then requests page
 * 1. The load-more listener and the mFitJobLiveData observer share mPage: the listener raises it
 * before each request, and the observer uses it to choose between replacing the list, appending,
 * showing the empty view or ending paging. getIntentData must run before initView and loadData,
 * because both read the fields it fills.
 */
package com.torlanex.workimpl.ui.diverting

import android.os.Bundle
import android.view.View

import androidx.core.content.ContextCompat

import com.google.android.material.appbar.AppBarLayout
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.bean.workdetail.WorkProperty
import com.torlanex.workimpl.ui.findwork.AppBarStateChangeListener
import com.jz.basic.tools.ThemeUtils
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.MarkCompatUtil
import com.jz.common.utils.CommonARouterNavigationUtils
import com.jz.scaffold.keel.ui.BasicActivity
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityDivertBinding

import java.util.Random

class DivertPageActivity : BasicActivity<DivertPageViewMode>() {

    private lateinit var mViewBinding: WorkActivityDivertBinding
    private val mJobListAdapter = DiverPageJobListAdapter(this)
    /**
     * Defaults to 1 when the extra is absent; in initView, 1 selects the record-work text and any
     * other value selects the bookkeeping text.
     */
    private var mRecordType: Int = 1
    private var mCityCode = ""
    private var mCityName = ""
    private var mWorkTypeId = ""
    /**
     * 1-based page index, raised only by the load-more listener and never reset, so it counts
     * pages requested so far.
     */
    private var mPage = 1
    private var mWorkTypeNames: ArrayList<String>? = null

    override fun createViewModel(): DivertPageViewMode {
        return DivertPageViewMode(application)
    }

    override fun configDefaultStatusBarColor(): Boolean {
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mViewBinding = WorkActivityDivertBinding.inflate(layoutInflater)
        setContentView(mViewBinding.root)

        subscribeUI(mViewModel)
        setStatusBar()
        getIntentData()
        initView()
        //加载数据
        loadData()
    }


    override fun onDestroy() {
        super.onDestroy()

    }

    override fun subscribeData() {
        super.subscribeData()
        // finishLoadMore runs first on every result so the footer stops loading whether or not
        // rows arrived; null and empty lists are handled alike.
        mViewModel.mFitJobLiveData.observe(this) {
            mViewBinding.refreshLayout.finishLoadMore()
            if (it.isNullOrEmpty()) {
                // An empty first page shows the empty layout and turns paging off; an empty later
                // page marks the end of the list instead.
                if (mPage == 1) {
                    mJobListAdapter.setEmptyView(this, R.layout.work_divert_page_empty_layout)
                    mViewBinding.refreshLayout.setEnableLoadMore(false)
                } else {
                    mViewBinding.refreshLayout.finishLoadMoreWithNoMoreData()
                }
            } else {
                if (mPage == 1) {
                    // Page 1 replaces the adapter contents, while later pages are appended to what
                    // is already shown.
                    mJobListAdapter.addNewDataList(it)
                } else {
                    mJobListAdapter.addData(it)
                }

            }
        }
    }

    /**
     * 配置沉浸栏
     */
    fun setStatusBar() {

        // Only the navigation bar takes this theme colour; the status bar area is the
        // viewStatusBar view, whose alpha the app bar listener toggles.
        var statusBarColorInt =
            ThemeUtils.getThemeColor(this, R.attr.scaffold_theme_light_1_color)
        ImmersionBar.with(this)
            .navigationBarColorInt(statusBarColorInt)
            .navigationBarDarkIcon(true)
            .statusBarView(mViewBinding.viewStatusBar)
            .statusBarDarkFont(true)
            .init()
    }

    fun getIntentData() {
        // orEmpty turns missing string extras into empty strings, so initView and loadData never
        // read null; only mWorkTypeNames stays nullable.
        mRecordType = intent.getIntExtra("record_type", 1)
        mCityCode = intent.getStringExtra("city_code").orEmpty()
        mCityName = intent.getStringExtra("city_name").orEmpty()
        mWorkTypeId = intent.getStringExtra("work_type_code").orEmpty()
        mWorkTypeNames = intent.getStringArrayListExtra("work_type_names")
    }

    private fun initView() {
        mViewBinding.tvDesc.text =
            if (mRecordType == 1) "记工已完成" else "记账已完成"

        // With no city name the header switches to the nearby wording with a fixed 5-km radius and
        // hides the location text.
        if (mCityName.isEmpty()) {
            mViewBinding.cbtvLocation.text = ""
            mViewBinding.tvDesc1.text = "附近"
            mViewBinding.tvDesc2.visibility = View.VISIBLE
            mViewBinding.tvDesc2.text = "5"
            mViewBinding.tvDesc3.visibility = View.VISIBLE
            mViewBinding.tvDesc3.text = "公里内有"
        } else {
            mViewBinding.cbtvLocation.text = mCityName
            mViewBinding.tvDesc1.text = "有"
            mViewBinding.tvDesc2.visibility = View.GONE
            mViewBinding.tvDesc3.visibility = View.GONE
        }

        // Only a non-null empty list takes this branch; a null list goes to the else branch, where
        // workPropertyList stays empty and the tag view is hidden. nextInt(1500) yields 0 to 1499,
        // so the shown count is 500 to 1999 and changes on each onCreate.
        if (mWorkTypeNames?.isEmpty() == true) {
            mViewBinding.tvDesc4.visibility = View.VISIBLE
            mViewBinding.tvDesc4.text = (500 + Random().nextInt(1500)).toString()
            mViewBinding.tvDesc5.text = "位老板正在招人"
        } else {
            mViewBinding.tvDesc4.visibility = View.GONE
            mViewBinding.tvDesc5.text = "老板正在招以下工种的工人"

            val workPropertyList = ArrayList<WorkProperty>()
            mWorkTypeNames?.forEach {
                workPropertyList.add(WorkProperty(propertyName = it, propertyType = -12))
            }

            if (workPropertyList.isEmpty()) {
                mViewBinding.workTypeTagView.visibility = View.GONE
            } else {
                mViewBinding.workTypeTagView.visibility = View.VISIBLE
                mViewBinding.workTypeTagView.setWorkLabelNoEllipsisView(workPropertyList) { tv, workProperty ->
                    tv.setTextColor(
                        ThemeUtils.getThemeColor(
                            this@DivertPageActivity,
                            R.attr.colorPrimary
                        )
                    )
                    tv.background = ContextCompat.getDrawable(
                        this@DivertPageActivity,
                        R.drawable.work_detail_tags_bg_ture
                    )
                }
            }
        }

        mViewBinding.rvWorkInfo.adapter = mJobListAdapter
        mJobListAdapter.setOnItemClickListener(mViewBinding.rvWorkInfo)


        mViewBinding.appbar.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onOffsetChangedCallBack(
                appBarLayout: AppBarLayout,
                verticalOffset: Int,
                state: State?
            ) {
                //滚动超过30%时显示标题栏
                val scale = Math.abs(verticalOffset) * 1.0F / appBarLayout.totalScrollRange
                if (scale > 0.3) {
                    mViewBinding.titleLayout.alpha = 1F
                    mViewBinding.viewStatusBar.alpha = 1F
                } else {
                    mViewBinding.titleLayout.alpha = 0F
                    mViewBinding.viewStatusBar.alpha = 0F
                }
            }

            override fun onStateChanged(appBarLayout: AppBarLayout?, state: State?) {
            }
        })

        mViewBinding.refreshLayout.setOnLoadMoreListener {
            // The page is raised before loadData so the request asks for the next page and the
            // observer sees the new value.
            mPage++
            loadData()
        }
        mViewBinding.ivBack.setOnClickListener {
            //埋点--回到分流页返回
            AppMarKEventUtil.initialize()
                .clickButton("/note/complete", "返回", 1, "main")

            finish()
        }

        //回记工首页
        mViewBinding.tvGotoRecordWork.setOnClickListener {
            //埋点--回记工首页
            AppMarKEventUtil.initialize()
                .clickButton("/note/complete", "回记工首页", 2, "main")

            CommonARouterNavigationUtils.openAppMainPageToRecordAccount()
        }
        mViewBinding.tvGotoFindWork.setOnClickListener {
            //埋点--看更多好工作
            AppMarKEventUtil.initialize()
                .clickButton("/note/complete", "看更多好工作", 3, "main")
            CommonARouterNavigationUtils.openAppMainPageToFindWork()
        }

        //埋点--记工完成--页面访问
        AppMarKEventUtil.initialize()
            .visitPage("/note/complete", MarkCompatUtil.getForwardPage())
    }

    private fun loadData() {
        // Sends the current filter fields and page; results come back only through the
        // mFitJobLiveData observer.
        mViewModel.getWorkListData(mCityCode, mWorkTypeId, mPage)
    }

}
