/*
 * A banner view that counts down a browsing task, shows the remaining seconds in its text, and
 * stores the completion time under a per-user data store key. The remaining seconds live in a
 * companion field shared by every instance, so a new instance shows and counts from where the last
 * tick left off. A logout resets that field to 0, after which the configured duration is used
 * again. The host calls `startTimer` and `pauseTimer`. Clicks and visibility changes send tracking
 * events with the same public info map.
 */
package com.torlanex.workimpl.ui.findwork.view.streamer

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jz.basic.datastore.DataStoreProxy
import com.jz.basic.tools.ThemeUtils
import com.jz.basic.tools.date.DateUtils
import com.jz.common.mamanger.CommonDataBusManager
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.mamanger.UserManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.utils.CountDownTimerCanPause
import com.jz.common.utils.SpanTextHelper
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkTipsBannerBrowseRecruitViewBinding

class BrowseRecruitTipsView : LinearLayout {

    private var onClickCloseListener: (() -> Unit)? = null
    private var onTimerFinishListener: (() -> Unit)? = null
    private var mActivity: Activity? = null
    private var countDownTimer: CountDownTimerCanPause? = null

    fun setOnClickCloseListener(onClickCloseListener: (() -> Unit)?) {
        this.onClickCloseListener = onClickCloseListener
    }

    fun setOnTimerFinishListener(onTimerFinishListener: (() -> Unit)?) {
        this.onTimerFinishListener = onTimerFinishListener
    }

    private lateinit var mViewBinding: WorkTipsBannerBrowseRecruitViewBinding

    companion object {
        /**
         * Seconds left in the countdown, shared across all instances. A value of 0 makes
         * `getBrowseTime` fall back to the configured duration.
         */
        private var surplusTime = 0

        /**
         * The key is suffixed with the user id, so each user's completion time is stored
         * separately. The value is in milliseconds.
         */
        fun saveTaskCompleteTime(millTime: Long) {
            DataStoreProxy.instance().putValue(
                "work_save_browse_recruit_complete_time" + UserManager.getUserId(),
                millTime
            )
        }

        /**
         * 今日浏览任务是否完成
         */
        fun todayTaskIsComplete(): Boolean {
            // The stored milliseconds are divided by 1000 before being formatted as a day. A
            // missing key gives 0L, which formats to a day other than today, so the result is
            // false.
            val value = DataStoreProxy.instance().getValue(
                "work_save_browse_recruit_complete_time" + UserManager.getUserId(), 0L
            ) / 1000
            return DateUtils.getYYYYMMdd(value) == DateUtils.getCurrentYYYYMMdd()
        }
    }

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkTipsBannerBrowseRecruitViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        initOnClickListener()
        if (context is Activity) {
            mActivity = context as Activity
        }
        // 退出登录时清空剩余浏览时间
        CommonDataBusManager.observeNotifyLoginOutDataBus { surplusTime = 0 }
        // 初始化浏览招聘信息文案
        setStreamerText(getBrowseTime())
    }

    private fun initOnClickListener() {
        mViewBinding.ivBrowseRecruitClose.setOnClickListener { onClickCloseListener?.invoke() }
        mViewBinding.llParentBrowseRecruit.setOnClickListener {
            // In the layout editor preview, the tracking call is skipped.
            if (isInEditMode) return@setOnClickListener
            // 点击事件埋点
            AppMarKEventUtil.initialize().clickInfo(markMap)
        }
    }

    /**
     * 监听曝光事件
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // In the layout editor preview, the exposure event is skipped and only the superclass
        // runs.
        if (isInEditMode) {
            super.onVisibilityChanged(changedView, visibility)
            return
        }

        // `changedView` can be an ancestor whose visibility changed. The exposure event is sent
        // only when this view itself becomes VISIBLE.
        if (changedView is BrowseRecruitTipsView && visibility == View.VISIBLE) {
            // 曝光事件埋点
            AppMarKEventUtil.initialize().showInfo(markMap)
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    private fun getBrowseTime(): Int {
        val streamerRemainingSecond = surplusTime
        // For example, a shared `surplusTime` of 12 yields 12, while 0 or less yields the
        // configured duration.
        val time =
            if (streamerRemainingSecond <= 0) SetupConfigManager.getBrowseRecruitConfigTime().toInt() else streamerRemainingSecond
        return time
    }

    private val markMap: MeerkatMap
        get() = getPublicInfoMap("浏览招聘信息")

    private fun setStreamerText(time: Int) {
        val streamerSpanText = SpanTextHelper().append("今日浏览招聘信息")
            .append(
                time.toString(),
                ThemeUtils.getThemeColor(context, R.attr.scaffold_theme_secondary_1_color)
            ).append("秒，得专属简历曝光").build()

        mViewBinding.tvBrowseRecruit.text = streamerSpanText
    }

    /**
     * 倒计时
     */
    fun startTimer() {
        // The timer is built only on the first call per instance, so its duration is fixed then.
        // Later calls only call `start()` on the existing timer.
        if (countDownTimer == null) {
            // Seconds become milliseconds with a one-second tick, e.g. 30 gives 30000.
            val browseTime = getBrowseTime() * 1000L
            countDownTimer =
                object : CountDownTimerCanPause(browseTime, 1000L) {
                    override fun onTick(millisUntilFinished: Long) {
                        // Integer division floors, e.g. 29500 ms gives 29, which becomes the new
                        // shared value and the shown number.
                        surplusTime = (millisUntilFinished / 1000).toInt()
                        setStreamerText(surplusTime)
                    }

                    // The listener runs before the completion time is saved. `surplusTime` is not
                    // reset here.
                    override fun onFinish() {
                        onTimerFinishListener?.invoke()
                        saveTaskCompleteTime(System.currentTimeMillis())
                    }
                }
        }
        countDownTimer?.start()
    }

    /**
     * 暂停计时器
     */
    fun pauseTimer() {
        // Returns early when `surplusTime` is 0, e.g. after a logout before any new tick has run.
        if (surplusTime == 0) return
        countDownTimer?.pause()
    }
}
