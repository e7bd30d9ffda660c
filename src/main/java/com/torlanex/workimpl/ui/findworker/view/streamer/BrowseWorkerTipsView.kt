/*
 * Shows a banner that counts down a configured number of browsing seconds and then offers a
 * reward. The host calls startTimer and pauseTimer, and each tick rewrites the text through
 * setStreamerText. When the countdown ends, onFinish saves the completion time for the current
 * user and raises the shared isWaitReceiveAward flag. A click acts only once timerIsFinish is set:
 * it shows a dialog, runs the receive-award callback and clears the flag. Because the flag lives
 * in the companion object, every instance in the process sees a pending reward, and
 * todayTaskIsComplete reports false while it is set.
 */
package com.torlanex.workimpl.ui.findworker.view.streamer

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.torlanex.workimpl.ui.findwork.dialog.DialogBrowseRecruitAndWorker
import com.torlanex.workimpl.util.workerlist.WorkerTipsBannerUtil
import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.utils.CountDownTimerCanPause
import com.jz.common.utils.SpanTextHelper
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkTipsBannerBrowseWorkerViewBinding

class BrowseWorkerTipsView : LinearLayout {

    private lateinit var mViewBinding: WorkTipsBannerBrowseWorkerViewBinding
    private var mActivity: Activity? = null

    private var countDownTimer: CountDownTimerCanPause? = null
    private var onClickReceiveAwardListener: (() -> Unit)? = null
    /**
     * Set when the countdown ends or when a pending reward is found at setup; it gates clicks, the
     * event title and isCanStartTimer.
     */
    private var timerIsFinish = false

    companion object {
        /**
         * Key prefix; the user id is appended so each user keeps a separate completion time.
         */
        private const val BROWSE_WORKER_COMPLETE_TIME = "work_save_browse_worker_complete_time"

        /**
         * 是否等待领取奖励
         */
        private var isWaitReceiveAward = false

        /**
         * Stores a millisecond timestamp, which todayTaskIsComplete later reads back under the
         * same per-user key.
         */
        fun saveTaskCompleteTime(millTime: Long) {
            DataStoreProxy.instance()
                .putValue("$BROWSE_WORKER_COMPLETE_TIME${UserManager.getUserId()}", millTime)
        }

        /**
         * True only when no reward is pending and the saved time falls on the current date; the
         * stored milliseconds are divided by 1000, so DateUtils receives seconds.
         */
        fun todayTaskIsComplete(): Boolean {
            if (isWaitReceiveAward) return false
            val value = DataStoreProxy.instance()
                .getValue("$BROWSE_WORKER_COMPLETE_TIME${UserManager.getUserId()}", 0L) / 1000
            return DateUtils.getYYYYMMdd(value) == DateUtils.getCurrentYYYYMMdd()
        }
    }

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkTipsBannerBrowseWorkerViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        initOnClickListener()

        if (context is Activity) {
            mActivity = context as Activity?
        }
        // Starts with the full configured duration before any tick; if a reward is already
        // pending, the completion state is shown instead.
        setStreamerText(SetupConfigManager.getBrowseWorkerConfigTime())
    }

    private fun initOnClickListener() {
        mViewBinding.llParentBrowseWorker.setOnClickListener {
            // Clicks made before the countdown ends do nothing.
            if (timerIsFinish) {
                AppMarKEventUtil.initialize()
                    .clickInfo(getMarkMap("任务完成_领取专属曝光奖励"))
                DialogBrowseRecruitAndWorker.Builder(context)
                    .setContent("恭喜你，岗位曝光提升\n正在推荐给更多求职者")
                    .setButtonText("继续浏览求职者")
                    .build().show()
                onClickReceiveAwardListener?.invoke()
                // Clearing the shared flag lets todayTaskIsComplete report on the saved date
                // again.
                isWaitReceiveAward = false
            }
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Logs an exposure only when this view itself becomes visible, not when an ancestor's
        // visibility changes; the event title follows the timer state.
        if (changedView is BrowseWorkerTipsView && visibility == View.VISIBLE) {
            AppMarKEventUtil.initialize().showInfo(getMarkMap())
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * An empty title is replaced by one of two titles chosen by timerIsFinish, so the same event
     * carries a different title before and after the countdown.
     */
    private fun getMarkMap(title: String = ""): MeerkatMap {
        var titleStr = title
        if (titleStr.isEmpty()) {
            titleStr = if (timerIsFinish) {
                "领专属曝光奖励"
            } else {
                "领专属岗位曝光"
            }
        }
        return getPublicInfoMap(titleStr)
    }

    private fun setStreamerText(time: Int) {
        // Setting timerIsFinish here makes a reward left pending by any instance claimable by
        // click, and it keeps isCanStartTimer false.
        if (isWaitReceiveAward) {
            mViewBinding.tvBrowseWorker.text = "任务完成，领取专属曝光奖励"
            mViewBinding.tvReceiveAward.visibility = View.VISIBLE
            timerIsFinish = true
        } else {
            // The remaining seconds are highlighted in the theme color between two fixed pieces of
            // text.
            val builder = SpanTextHelper()
                .append("今日浏览求职者")
                .append("$time", ThemeUtils.getThemeColor(context, R.attr.scaffold_theme_secondary_1_color))
                .append("秒，领专属岗位曝光")
                .build()
            mViewBinding.tvBrowseWorker.text = builder
        }
    }

    fun startTimer() {
        // The timer is built only once; later calls call start on the same instance.
        if (countDownTimer == null) {
            countDownTimer =
                object : CountDownTimerCanPause(
                    SetupConfigManager.getBrowseWorkerConfigTime() * 1000L,
                    1000
                ) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Integer division floors the remaining time, so 29500 ms shows as 29.
                        setStreamerText((millisUntilFinished / 1000).toInt())
                    }

                    override fun onFinish() {
                        timerIsFinish = true
                        //任务完成
                        saveTaskCompleteTime(System.currentTimeMillis())
                        //等待领取奖励
                        mViewBinding.tvBrowseWorker.text = "任务完成，领取专属曝光奖励"
                        mViewBinding.tvReceiveAward.visibility = View.VISIBLE
                        // Set after the time is saved, so todayTaskIsComplete keeps returning
                        // false until the reward is clicked.
                        isWaitReceiveAward = true
                    }
                }
        }
        countDownTimer?.start()
    }

    fun isCanStartTimer(): Boolean {
        // Requires the banner utility to report the browse tips and this view's countdown to be
        // unfinished.
        return WorkerTipsBannerUtil.getInstance().isHaveBrowseWorkerTips() && !timerIsFinish
    }

    fun pauseTimer() {
        countDownTimer?.pause()
    }

    fun setOnClickReceiveAwardListener(listener: (() -> Unit)?) {
        onClickReceiveAwardListener = listener
    }
}
