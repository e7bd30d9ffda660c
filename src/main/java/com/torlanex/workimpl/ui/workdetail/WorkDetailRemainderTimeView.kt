/*
 * Shows a job poster a banner with the days left on their posting and, when a layout attribute
 * equals 1, a statistics block with exposure, view and call counts whose entries open the matching
 * viewer or contact lists. The constructor reads that attribute and inflates the layouts once.
 * setData is then called with a WorkDetailRepo: it keeps the project for the click handlers, fills
 * the text and counts, and decides visibility. The whole view hides whenever neither part is
 * visible.
 */
package com.torlanex.workimpl.ui.workdetail

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.core.view.isVisible
import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.bean.workdetail.WorkDetailRepo
import com.torlanex.workimpl.bean.workdetail.isHiring
import com.torlanex.workimpl.bean.workdetail.isSelf
import com.torlanex.workimpl.bean.workdetail.remainderDeadlineDay
import com.jz.common.bean.NumInfoBean
import com.jz.common.meerkat.MeerkatElder
import com.jz.common.utils.CommonH5NavigationUtil
import com.jz.worki.aroute.WorkARouteNavigationUtil
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkLayoutDetailRemainderStatisticsBinding
import com.jz.workimpl.databinding.WorkLayoutDetailRemainderTimeBinding

/**
 * Description：发布时间剩余包含统计布局view
 */
class WorkDetailRemainderTimeView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int? = 0
) : LinearLayout(context, attrs, defStyleAttr ?: 0) {

    private var mViewBinding: WorkLayoutDetailRemainderTimeBinding? = null

    /**
     * Non-null only when mLocation was 1 at construction; every statistics access is null-safe, so
     * the view also works without this layout.
     */
    private var mStatisticsViewBinding: WorkLayoutDetailRemainderStatisticsBinding? = null

    private var mWorkProject: WorkDetailRepo? = null

    /**
     * Read once from the layout attribute in init; changing it later has no effect because
     * initView runs only from init.
     */
    private var mLocation = 0

    init {
        // The attribute is read before initView because mLocation decides whether the statistics
        // layout is inflated; the TypedArray is recycled only after that.
        val typedArray = context.obtainStyledAttributes(attrs,
            R.styleable.WorkDetailRemainderTimeView)
        //为1时额外加载统计布局
        mLocation = typedArray.getInteger(R.styleable.WorkDetailRemainderTimeView_work_remainder_time_location,
            mLocation)
        /**初始化view*/
        initView()
        /**默认隐藏，由setData决定是否显示*/
        visibility = GONE
        setOnClickListener(null)
        typedArray.recycle()
    }

    private fun initView() {
        removeAllViews()
        mViewBinding =
            WorkLayoutDetailRemainderTimeBinding.inflate(LayoutInflater.from(context), this, true)
        if (mLocation == 1) {
            mStatisticsViewBinding =
                WorkLayoutDetailRemainderStatisticsBinding.inflate(LayoutInflater.from(context),
                    this, true).apply {
                    //谁浏览过我
                    llWhoViewedMe.setOnClickListener {
                        Tracker.onClick(it)
                        reportFuncButtonClick("谁浏览过", 47)
                        // Each handler reports the click first, then navigates only when the
                        // project has a pid above 0; a missing or non-positive pid leaves just the
                        // report.
                        mWorkProject?.project?.pid
                            ?.takeIf { pid -> pid > 0 }?.let { pid ->
                                launchWhoViewedMe(pid)
                            }
                    }
                    //谁查看过详情
                    llWhoViewedDetails.setOnClickListener {
                        Tracker.onClick(it)
                        reportFuncButtonClick("谁查看过详情", 48)
                        mWorkProject?.project?.pid
                            ?.takeIf { pid -> pid > 0 }?.let { pid ->
                                launchWhoViewedDetails(pid)
                            }
                    }
                    //谁联系过我
                    llWhoContactedMe.setOnClickListener {
                        Tracker.onClick(it)
                        reportFuncButtonClick("谁联系过", 49)
                        // The project title is passed with line breaks stripped, or as an empty
                        // string when it is absent.
                        mWorkProject?.project?.pid
                            ?.takeIf { pid -> pid > 0 }?.let { pid ->
                                launchWhoContactedMe(pid, mWorkProject?.project?.pro_title?.replace("\n","") ?: "")
                            }
                    }
                }
        }
        // Takes the background the superclass constructor applied from attrs and moves it onto the
        // time row's root, so the statistics block below is drawn without it.
        val background = background
        setBackground(null)
        mViewBinding?.root?.background = background
        orientation = VERTICAL
    }

    //设置剩余时间天数
    fun setData(workProject: WorkDetailRepo) {
        // Stored before the isSelf check, so the click handlers see the latest project even while
        // the view stays hidden.
        mWorkProject = workProject

        //不是发布人则隐藏改布局
        if (!isSelf(workProject)) {
            visibility = GONE
            return
        }
        //剩余截止日
        val remainderDeadlineDay = remainderDeadlineDay(workProject)
        // The text is set even when the row ends up hidden below.
        mViewBinding?.root?.text = "该岗位的发布时间剩余${remainderDeadlineDay}天，建议延长招聘"
        //打电话，浏览数，曝光数
        setStatisticsData(workProject.numInfo)
        //岗位状态
        val statusValue = workProject.project?.status
        //是否招聘中
        val isRecruiting = isHiring(workProject)
        //剩余时间在1到3天内且招聘中时显示
        val isDisplayTimeRemains = (remainderDeadlineDay in 1L..3L) && isRecruiting
        mViewBinding?.root?.isVisible = isDisplayTimeRemains
        //统计
        var showStatistics = statusValue in listOf(0, 5, 6) || isRecruiting
        // A qualifying status alone is not enough: null or non-positive counts become 0. For
        // example, expose -1, view 0 and call 3 sum to 3 and show the block, while all nulls sum
        // to 0 and hide it.
        if (showStatistics) {
            //只累计大于0的数量
            showStatistics = listOf(
                workProject.numInfo?.expose?.num,
                workProject.numInfo?.view?.num,
                workProject.numInfo?.call?.num
            ).map { it?.takeIf { num -> num > 0 } ?: 0 }.sum() > 0
        }
        mStatisticsViewBinding?.root?.isVisible = showStatistics
        //全部隐藏时父类隐藏
        val firstVisible = mViewBinding?.root?.visibility == View.VISIBLE
        val secondVisible = mStatisticsViewBinding?.root?.visibility == View.VISIBLE
        isVisible = firstVisible || secondVisible

    }

    /**
     * Shows the raw counts with null mapped to 0; unlike the visibility check in setData, negative
     * numbers are not zeroed here.
     */
    private fun setStatisticsData(numInfo: NumInfoBean?) {
        //浏览数取曝光量，展示数取查看量，联系数取拨打量
        val exposeCount = numInfo?.expose?.num ?: 0
        val viewCount = numInfo?.view?.num ?: 0
        val callCount = numInfo?.call?.num ?: 0
        mStatisticsViewBinding?.apply {
            tvBrowseNum.text = exposeCount.toString()
            tvShowNum.text = viewCount.toString()
            tvCallNum.text = callCount.toString()
        }
    }

    private fun launchWhoViewedMe(pid: Long) {
        CommonH5NavigationUtil.jumpToWatchUserScan(pid.toInt(), "/find/worker")
    }

    private fun launchWhoViewedDetails(pid: Long) {
        CommonH5NavigationUtil.jumpToWatchUserRecruit(pid.toInt(), "/find/worker")
    }

    private fun launchWhoContactedMe(pid: Long, proTitle: String) {
        WorkARouteNavigationUtil.navigationCallMeRecordActivity(pid.toInt(), proTitle)
    }

    /**
     * 岗位详情-功能按钮点击事件
     *
     * @param name 按钮名称
     * @param seat 按钮位置
     */
    private fun reportFuncButtonClick(name: String, seat: Int) {
        // Sends a click_button event whose button_name and seat tell which statistics entry was
        // tapped.
        MeerkatElder.onEvent("click_button") {
            it.put("button_name", name)
            it.put("seat", seat)
        }
    }

}
