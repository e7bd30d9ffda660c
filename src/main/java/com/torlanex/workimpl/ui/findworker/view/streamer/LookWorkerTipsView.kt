/*
 * A banner row that shows how many job seekers have been viewed today against the configured daily
 * average. It logs a show event whenever the view itself becomes visible, and calls an optional
 * listener once the count passes that average. showStreamerText writes the text only while it is
 * still empty. refreshStreamerText always rewrites it, so refreshed counts are kept.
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
import com.jz.workimpl.databinding.WorkTipsBannerLookWorkerViewBinding

class LookWorkerTipsView : LinearLayout {

    private var onTaskCompleteListener: (() -> Unit)? = null
    private var mActivity: Activity? = null
    private lateinit var mViewBinding: WorkTipsBannerLookWorkerViewBinding

    constructor(context: Context) : this(context, null)

    /**
     * The one-argument constructor also ends here, so the binding is always inflated before any
     * show or refresh call.
     */
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkTipsBannerLookWorkerViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        mActivity = context as? Activity
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // onVisibilityChanged also fires for changes on ancestors, so this check limits the event
        // to this view turning VISIBLE.
        if (changedView is LookWorkerTipsView && visibility == View.VISIBLE) {
            AppMarKEventUtil
                .initialize()
                .showInfo(markMap)
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * A custom getter, so each show event gets a freshly built map.
     */
    private val markMap: MeerkatMap
        get() = getPublicInfoMap("浏览求职者")

    fun showStreamerText(workerCount: Int?) {
        // A null count is shown as 0 here, but only the first write wins.
        if (mViewBinding.tvLookWorker.text.isNullOrEmpty()) {
            setStreamerText(workerCount ?: 0)
        }
    }

    fun refreshStreamerText(workerCount: Int?) {
        // A null count changes nothing, neither the text nor the listener.
        if (workerCount != null) {
            setStreamerText(workerCount)
            // The comparison is strict. With a configured average of 5, a count of 5 only updates
            // the text, while 6 also calls the listener, and it does so again on every later
            // refresh above 5.
            if (workerCount > SetupConfigManager.getFindWorkerLookWorkerN()) {
                onTaskCompleteListener?.invoke()
            }
        }
    }

    private fun setStreamerText(workerCount: Int) {
        // Both numbers use the secondary theme color, and the average is read from config on each
        // call.
        val colorTheme = ThemeUtils.getThemeColor(context, R.attr.scaffold_theme_secondary_1_color)
        val text = SpanTextHelper()
            .append("今日已查看")
            .append("$workerCount", colorTheme)
            .append("人，招聘方平均查看")
            .append("${SetupConfigManager.getFindWorkerLookWorkerN()}", colorTheme)
            .append("人/天")
            .build()
        mViewBinding.tvLookWorker.text = text
    }

    fun setOnTaskCompleteListener(onTaskCompleteListener: (() -> Unit)?) {
        this.onTaskCompleteListener = onTaskCompleteListener
    }
}
