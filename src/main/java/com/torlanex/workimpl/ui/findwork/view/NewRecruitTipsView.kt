/*
 * Tip strip that shows how many new job posts have appeared and hides itself after a configured
 * delay. show() stores the tracking values, makes the view visible, sets the count text and
 * restarts the auto-hide timer. Becoming visible reports a show event, and a tap reports a click,
 * hides the strip and calls the host callback. Both events send a seat number derived from the
 * current sort code.
 */
package com.torlanex.workimpl.ui.findwork.view

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.widget.sortfilter.popup.SortFilterRepo
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.workimpl.databinding.WorkFindWorkNewRecruitTipsViewBinding

/**
 * desc: 新招工提示
 */
class NewRecruitTipsView : LinearLayout {
    private lateinit var mViewBinding: WorkFindWorkNewRecruitTipsViewBinding

    /**
     * Stays 0 until show() supplies a value; it is sent with both the show and click events.
     */
    private var markPlan: Int = 0

    private var workTypeId: Long = 0

    private var mActivity: Activity? = null

    /**
     * Mapped to a seat number by getNewRecruitMarkSeat().
     */
    private var mSelectedSortCode: Int = 0

    //点击监听
    private var onClickTipsListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkFindWorkNewRecruitTipsViewBinding.inflate(LayoutInflater.from(context), this, true)
        initOnClickListener()

        if (context is Activity) {
            mActivity = context as Activity
        }
    }

    private fun initOnClickListener() {
        mViewBinding.llParentNewRecruit.setOnClickListener {
            Tracker.onClick(it)
            AppMarKEventUtil.initialize()
                .clickButton("/find/work", "新招工提示", getNewRecruitMarkSeat(), "tips", markPlan, workTypeId)

            // The strip hides before the callback runs; a pending auto-hide may still fire later,
            // which only sets GONE again.
            visibility = GONE
            onClickTipsListener?.invoke()
        }
    }

    /**
     * 屏显打点上报
     * @param changedView 变更的View
     * @param visibility 屏显 or 屏隐 对应View.VISIBLE or View.GONE,其它值 未知
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // The callback also fires for ancestor visibility changes, with the ancestor as
        // changedView, so only the strip's own change to VISIBLE is reported. A show() while it is
        // already visible changes nothing and reports nothing.
        if (changedView is NewRecruitTipsView && visibility == VISIBLE) {
            AppMarKEventUtil.initialize()
                .showInfo("/find/work", "新招工提示", "tips", markPlan, workTypeId, getNewRecruitMarkSeat())
        }

        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     *  获取新招工提示位置  综合排序 15;  最新排序 44;  其它 0
     */
    private fun getNewRecruitMarkSeat(): Int {
        // The synthesis check runs first, so a code matching both sorts yields 15.
        return when {
            SortFilterRepo.isSynthesisFilter(mSelectedSortCode) -> {
                15
            }
            SortFilterRepo.isNewestFilter(mSelectedSortCode) -> {
                44
            }
            else -> {
                0
            }
        }
    }

    /**
     * Kept as one field so removeCallbacks can find the same instance that was posted.
     */
    private val delayGoneRunnable = Runnable {
        visibility = GONE
    }

    /**
     * 延迟消失
     */
    private fun delayGone() {
        val stayTime = SetupConfigManager.getFindWorkNewRecruitStayTime()
        // Cancelling before posting restarts the timer: with a stay time of 5, show() at 0 s and
        // again at 3 s hides the strip at 8 s, not 5 s.
        removeCallbacks(delayGoneRunnable)
        postDelayed(delayGoneRunnable, stayTime * 1000L)
    }

    /**
     * @param count 新招工数量
     * @param markPlan 打点方案
     * @param workTypeId 工种id
     * @param sortCode  筛选code
     */
    fun show(count: Int, markPlan: Int?, workTypeId: Long?, sortCode: Int) {
        // Null markPlan or workTypeId is stored as 0.
        this.markPlan = markPlan ?: 0
        this.workTypeId = workTypeId ?: 0

        mSelectedSortCode = sortCode
        visibility = VISIBLE

        // 150 is shown as "99+条新招聘", 99 as "99条新招聘"; zero or negative counts are printed as given.
        mViewBinding.tvRecruitmentFloat.text = if (count > 99) "99+条新招聘" else "${count}条新招聘"

        delayGone()
    }

    /**
     * Replaces any previous callback; only one is kept.
     */
    fun setOnClickTipsListener(onClickTipsListener: (() -> (Unit))) {
        this.onClickTipsListener = onClickTipsListener
    }
}
