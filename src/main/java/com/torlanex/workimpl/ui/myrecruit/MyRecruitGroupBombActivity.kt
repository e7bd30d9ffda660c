/*
 * Shows a paged list of the user's own recruitment posts, with pull-to-refresh and load-more.
 * Refresh and load-more call getData, which asks MyRecruitGroupBombViewModel for a page. The
 * observer in subscribeData merges each returned page into the shared list and page fields and
 * hands the list to the adapter. Edit and delete go through MyRecruitFragmentViewModel: a delete
 * result refreshes the list, and an edit-info result opens the modify screen. A scroll listener
 * adds up the vertical scroll to shift the header image and fade in the title background.
 */
package com.torlanex.workimpl.ui.myrecruit

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.viewModels
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.gyf.immersionbar.ImmersionBar
import com.torlanex.workimpl.ui.findworker.view.published.WorkTopCardPublishedCallbacks
import com.torlanex.workimpl.util.recruit.WorkModifyRecruitUtil
import com.jz.basic.recyclerview.decoration.SimpleSpaceDecoration
import com.jz.common.bean.MyRecruitItemBean
import com.jz.scaffold.extension.logE
import com.jz.scaffold.keel.ui.BasicUiActivity
import com.jz.scaffold.popup.dialog.TextContentDoubleUnfilledBtWctDialog
import com.jz.scaffold.getDp
import com.jz.scaffold.tintPrimaryColor
import com.jz.scaffold.tintWeakColor
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkActivityMyRecruitGroupBombBinding
import kotlin.math.max
import kotlin.math.min

class MyRecruitGroupBombActivity: BasicUiActivity() {

    companion object {
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, MyRecruitGroupBombActivity::class.java))
        }
    }

    /**
     * Inflated on first use, which is the setContentView call in onCreate.
     */
    private val vb by lazy { WorkActivityMyRecruitGroupBombBinding.inflate(layoutInflater) }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(vb.root)
        subscribeUI(vm)
        subscribeUI(vmMyRecruit)
        subscribeData()
        initView()
        initData()
    }

    private val vm: MyRecruitGroupBombViewModel by viewModels()
    private val vmMyRecruit: MyRecruitFragmentViewModel by viewModels()
    private fun subscribeData() {
        vm.mMyRecruitList.observe(this) { result ->
            val (p, it) = result
            vb.refreshLayout.finishRefresh()
            vb.refreshLayout.finishLoadMore()
            it?.run {
                // A null project_list counts as an empty page, so it also ends load-more below.
                val data = project_list ?: mutableListOf()
                page = p
                // Page 1 replaces the list and later pages append to it; for example, a page 3
                // response with 5 items adds them after the rows already shown.
                if (page == 1) list.clear()
                list.addAll(data)
                // Stops further load-more once an empty page arrives; getData(1) clears this flag
                // again.
                if (data.isEmpty()) {
                    vb.refreshLayout.setNoMoreData(true)
                }
                adapter.setNewDataList(list)
                // The list field is never null, so this only checks whether it is empty.
                vb.rvGroupBomb.visibility = if (list.isNullOrEmpty()) View.GONE else View.VISIBLE
                vb.viewEmpty.visibility = if (list.isNullOrEmpty()) View.VISIBLE else View.GONE
            }
        }

        // Load-more is also switched on or off by this separate flag, apart from the empty-page
        // check.
        vm.mHasMoreLive.observe(this) {
            vb.refreshLayout.setEnableLoadMore(it)
        }

        vmMyRecruit.mDelete.observe(this) {
            // autoRefresh fires the refresh listener, which reloads page 1 without the deleted
            // post.
            vb.refreshLayout.autoRefresh()
        }
        vmMyRecruit.mWorkEditInfoLiveData.observe(this) { (_, workDetail) ->
            WorkModifyRecruitUtil.actionModifyPublishRecruitmentActivity(workDetail)
        }
    }

    /**
     * Running total of dy from every onScrolled call; it can dip below zero, so its users clamp
     * it.
     */
    private var offsetY = 0
    private fun initView() {
        mIStatusBar.immersionBar
            .navigationBarColor(R.color.common_white)
            .navigationBarDarkIcon(true)
            .statusBarDarkFont(false)
            .statusBarColor(R.color.scaffold_transparent)
            .fitsSystemWindows(false)
            .init()
        vb.viewStatusBarHolder.run {
            val params = (layoutParams as ConstraintLayout.LayoutParams).apply {
                // Content draws under the status bar because fitsSystemWindows is false, so this
                // spacer takes the bar's height.
                height = ImmersionBar.getStatusBarHeight(this@MyRecruitGroupBombActivity)
            }
            layoutParams = params
        }
        vb.ivBack.setOnClickListener {
            finish()
        }

        vb.viewEmpty.setEmptyTips("暂时无数据哦~")
        vb.refreshLayout.run {
            setOnRefreshListener {
                getData(1)
            }
            setOnLoadMoreListener {
                // The page field holds the last page that returned data, so this asks for the next
                // one.
                getData(page + 1)
            }
        }
        adapter.setCallBacks(WorkTopCardPublishedCallbacks(
            ///  编辑 按钮
            editPublishedJob = { _, data, _ ->
                vmMyRecruit.getDetail(data.pid.toLong(), 0)
            },
            /// 删除信息按钮 点击
            deletePublishedJob = { _, data ->
                val dialog = TextContentDoubleUnfilledBtWctDialog.Builder {
                    TextContentDoubleUnfilledBtWctDialog(this)
                }.setContentText("确认删除该招工信息？")
                    .setBottomStartBtText("取消".tintWeakColor(this))
                    .setBottomEndBtText("确定".tintPrimaryColor(this))
                    .setTitleText("提示")
                    .setOnDialogViewClickListener { commonPopup, view ->
                        val id = view.id
                        // Only the end (confirm) button deletes; any other click just dismisses
                        // the dialog.
                        if (commonPopup is TextContentDoubleUnfilledBtWctDialog &&
                            id == commonPopup.doubleUnfilledBtBinding.btBottomEnd.id) {
                            vmMyRecruit.deletePublishedJob(data.pid)
                        }
                        commonPopup.dismissPopup()
                    }.build()
                dialog.show()
            },
            //我的招工列表 招工海报分享
            myPublishedShareClick = { _, _ ->
            },
            itemClick = { _, data ->
                WorkARouteNavigationUtil.navigationWorkDetailActivity(this, data.pid.toString())
            }
        ))
        vb.rvGroupBomb.run {
            layoutManager = LinearLayoutManager(this@MyRecruitGroupBombActivity)
            addItemDecoration(SimpleSpaceDecoration(12.getDp(), 12.getDp(), 12.getDp(), 12.getDp()))
            adapter = this@MyRecruitGroupBombActivity.adapter
            addOnScrollListener(object: RecyclerView.OnScrollListener() {
                override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                    logE("dy = $offsetY")
                    offsetY += dy
                    // The header image moves with the scroll, clamped so it never shifts below
                    // zero.
                    vb.ivHeadImg.scrollTo(0, max(0, offsetY))
                    // The title background is fully opaque after 88 px of scroll; an offset of 44
                    // gives 0.5, and any negative offset gives 0.
                    val alpha = min(1F, (max(0, offsetY) / 88F))
                    vb.viewTitleBg.alpha = alpha
                }
            })
        }
    }

    /**
     * Page number of the last response with data; it starts at 1.
     */
    private var page = 1
    private val list = mutableListOf<MyRecruitItemBean>()
    private val adapter by lazy { MyRecruitGroupBombAdapter() }
    private fun initData() {
        // Only this first load passes true to showLoading; refresh and load-more use the default
        // false.
        getData(1, true)
    }

    /**
     * The page parameter shadows the field of the same name, and the field is only updated when
     * the response arrives.
     */
    private fun getData(page: Int, showLoading: Boolean = false) {
        if (page == 1) {
            // A new first page must clear the no-more-data state, or load-more would stay off
            // after a refresh.
            vb.refreshLayout.setNoMoreData(false)
        }

        vm.getMyAccuracyPublishRecruit(page, 0, showLoading)
    }
}
