/*
 * Shows a banner whose label starts with a phrase in a custom font followed by plain text, and
 * passes taps on to callbacks set by the host. A tap on the close icon runs the close callback,
 * while a tap elsewhere on the banner runs the open callback. The view takes no action of its own
 * on either tap.
 */
package com.torlanex.workimpl.ui.findworker.view.streamer

import android.app.Activity
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.SpannedString
import android.util.AttributeSet
import android.view.LayoutInflater
import com.jz.scaffold.font
import com.jz.workimpl.R
import com.jz.workimpl.databinding.WorkTipsBannerFindWorkerGpsNotOpenViewBinding
import android.widget.LinearLayout

class FindWorkerGpsNotOpenTipsView : LinearLayout {

    private lateinit var mViewBinding: WorkTipsBannerFindWorkerGpsNotOpenViewBinding
    private var mActivity: Activity? = null

    private var onClickOpenListener: (() -> Unit)? = null
    private var onClickCloseListener: (() -> Unit)? = null
    private var onGpsIsOpenListener: (() -> Unit)? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        mViewBinding = WorkTipsBannerFindWorkerGpsNotOpenViewBinding.inflate(
            LayoutInflater.from(context), this, true
        )
        // The builder is wrapped in a SpannedString, which holds a fixed copy of the text together
        // with its font span.
        mViewBinding.ivText.text = SpannedString(
            SpannableStringBuilder()
                .append("开启定位".font(context, R.font.scaffold_alishuhe_family))
                .append("·立即展示牛人的距离")
        )

        initOnClickListener()

        if (context is Activity) {
            mActivity = context as Activity?
        }
    }

    private fun initOnClickListener() {
        // Callbacks are read at click time, so the setters may be called after setup, and a null
        // listener makes a tap do nothing.
        mViewBinding.ivGpsNotOpenClose.setOnClickListener {
            onClickCloseListener?.invoke()
        }
        mViewBinding.llParentGpsNotOpen.setOnClickListener {
            onClickOpenListener?.invoke()
        }
    }

    fun setOnClickOpenListener(listener: (() -> Unit)?) {
        onClickOpenListener = listener
    }

    fun setOnClickCloseListener(listener: (() -> Unit)?) {
        onClickCloseListener = listener
    }

    fun setOnGpsIsOpenListener(listener: (() -> Unit)?) {
        onGpsIsOpenListener = listener
    }
}
