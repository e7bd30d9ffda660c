/*
 * Shows a banner that compares today's count of communicated workers with the configured average
 * N, with both numbers highlighted in the theme color. showStreamerText fills the text only once.
 * refreshStreamerText rewrites it for each non-null count and calls the task-complete callback
 * whenever the count exceeds N. The view logs an exposure event when it becomes visible itself.
 */
package com.torlanex.workimpl.ui.findworker.view.streamer

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.jz.basic.tools.ThemeUtils
import com.jz.common.mamanger.SetupConfigManager
import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.common.utils.SpanTextHelper
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkTipsBannerCommunicateWorkerViewBinding

class CommunicateWorkerTipsView : LinearLayout {

    private lateinit var mViewBinding: WorkTipsBannerCommunicateWorkerViewBinding
    private var mActivity: Activity? = null

    private var onTaskCompleteListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkTipsBannerCommunicateWorkerViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )

        if (context is Activity) {
            mActivity = context as Activity?
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // Only this view's own change to VISIBLE is logged, not a change on an ancestor.
        if (changedView is CommunicateWorkerTipsView && visibility == View.VISIBLE) {
            AppMarKEventUtil.initialize().showInfo(getMarkMap())
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    private fun getMarkMap(): MeerkatMap {
        return getPublicInfoMap("沟通求职者")
    }

    fun showStreamerText(workerCount: Int?) {
        //已经显示了的话，就不在显示了
        if (!mViewBinding.tvCommunicateWorker.text.isNullOrEmpty()) {
            return
        }
        // A null count is shown as 0.
        setStreamerText(workerCount ?: 0)
    }

    /**
     * 更新展示数据
     */
    fun refreshStreamerText(workerCount: Int?) {
        // A null count leaves both the text and the callback untouched.
        if (workerCount != null) {
            setStreamerText(workerCount)
            //判断任务是否完成
            if (workerCount > SetupConfigManager.getFindWorkerCommunicateWorkerN()) {
                onTaskCompleteListener?.invoke()
            }
        }
    }

    private fun setStreamerText(workerCount: Int) {
        val colorInt =
            ThemeUtils.getThemeColor(context, R.attr.scaffold_theme_secondary_1_color)

        // N is read from config on every call, so the text follows config changes.
        mViewBinding.tvCommunicateWorker.text = SpanTextHelper()
            .append("今日已沟通")
            .append("$workerCount", colorInt)
            .append("人，招聘方平均沟通")
            .append("${SetupConfigManager.getFindWorkerCommunicateWorkerN()}", colorInt)
            .append("人/天")
            .build()
    }

    fun setOnTaskCompleteListener(listener: (() -> Unit)?) {
        onTaskCompleteListener = listener
    }
}
