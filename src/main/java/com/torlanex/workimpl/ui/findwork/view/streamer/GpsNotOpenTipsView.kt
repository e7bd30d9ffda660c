/*
 * A dismissible banner that asks the user to turn on location. Taps on the close icon and on the
 * banner body are forwarded to callbacks set by the host. A body tap also sends a click tracking
 * event, and the view becoming visible sends an exposure event, both with the same public info
 * map. The banner text is built once at construction.
 */
package com.torlanex.workimpl.ui.findwork.view.streamer

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.scaffold.font
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkTipsBannerGpsNotOpenViewBinding

class GpsNotOpenTipsView : LinearLayout {

    private var onClickCloseListener: (() -> Unit)? = null
    private var onGpsIsOpenListener: (() -> Unit)? = null
    private var onClickOpenListener: (() -> Unit)? = null
    private var mActivity: Activity? = null

    fun setOnClickCloseListener(onClickCloseListener: (() -> Unit)?) {
        this.onClickCloseListener = onClickCloseListener
    }

    fun setOnClickOpenListener(onClickOpenListener: (() -> Unit)?) {
        this.onClickOpenListener = onClickOpenListener
    }

    fun setOnGpsIsOpenListener(onGpsIsOpenListener: (() -> Unit)?) {
        this.onGpsIsOpenListener = onGpsIsOpenListener
    }

    private lateinit var mViewBinding: WorkTipsBannerGpsNotOpenViewBinding

    constructor(context: Context?) : this(context, null)

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkTipsBannerGpsNotOpenViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        initOnClickListener()
        // `mActivity` stays null when the view is created with a non-Activity context.
        if (context is Activity) {
            mActivity = context as Activity
        }
        // Only the first segment gets the custom font; the rest is plain text. The builder is
        // wrapped into an immutable `SpannedString`.
        mViewBinding.ivText.text = SpannedString(
            SpannableStringBuilder().append(
                "开启定位".font(context, R.font.scaffold_alishuhe_family)
            ).append("·查看附近岗位信息")
        )
    }

    private fun initOnClickListener() {
        mViewBinding.ivGpsNotOpenClose.setOnClickListener { onClickCloseListener?.invoke() }
        mViewBinding.llParentGpsNotOpen.setOnClickListener {
            // The host's open callback runs before the click tracking event is sent.
            onClickOpenListener?.invoke()
            AppMarKEventUtil.initialize().clickInfo(markMap)
        }
    }

    /**
     * 监听曝光事件
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // The event is sent only when this view itself turns VISIBLE, not when an ancestor's
        // visibility changes.
        if (changedView is GpsNotOpenTipsView && visibility == View.VISIBLE) {
            // 曝光事件埋点
            AppMarKEventUtil.initialize().showInfo(markMap)
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * The getter builds a new map on each access, so the click and exposure events each get their
     * own.
     */
    private val markMap: MeerkatMap
        get() = getPublicInfoMap("开启定位_去看看")
}
