/*
 * Shows a banner with content text, an optional go label and a close icon, inflated into itself
 * from WorkBaseTipsBannerViewBinding during construction. A click on the banner body calls the go
 * listener and then sends a click event, while the close icon calls only the close listener. Each
 * time the banner becomes visible it sends an exposure event. Both events go through
 * AppMarKEventUtil with a map built from title. They are skipped while title is empty or while the
 * view is shown in the layout editor, so a caller or subclass must set title for tracking to
 * happen.
 */
package com.torlanex.workimpl.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout

import com.jz.common.meerkat.event.AppMarKEventUtil
import com.jz.common.meerkat.event.getPublicInfoMap
import com.jz.meerkat.model.bean.MeerkatMap
import com.jz.workimpl.databinding.WorkBaseTipsBannerViewBinding

open class BaseTipsBannerView : LinearLayout {
    private var onClickGoListener: (() -> Unit)? = null
    private var onClickCloseListener: (() -> Unit)? = null

    /**
     * Set in initView during construction, before any setter can run; every setter depends on it.
     */
    private lateinit var mViewBinding: WorkBaseTipsBannerViewBinding
    open var title = ""

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }


    private fun initView() {
        mViewBinding = WorkBaseTipsBannerViewBinding.inflate(LayoutInflater.from(context), this, true)
        initOnClickListener()
    }

    private fun initOnClickListener() {
        mViewBinding.ivDefaultClose.setOnClickListener {
            onClickCloseListener?.invoke()
        }
        // The go listener runs first, then the click event is sent, even when no go listener is
        // set.
        mViewBinding.llParentTipsDefaultView.setOnClickListener {
            onClickGoListener?.invoke()
            clickMark()
        }
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        // onVisibilityChanged also fires when an ancestor's visibility changes; this check limits
        // exposure events to changes reported on a BaseTipsBannerView.
        if (changedView is BaseTipsBannerView) {
            if (visibility == View.VISIBLE) {
                exposureMark()
            }
        }
        super.onVisibilityChanged(changedView, visibility)
    }

    /**
     * 埋点
     * @return MeerkatMap?
     */
    private fun getMarkMap(): MeerkatMap? {
        // With an empty title both exposureMark and clickMark get null and send nothing.
        if (title.isEmpty()) return null
        // Keeps the layout editor preview from sending events.
        if (isInEditMode) return null
        return getPublicInfoMap(title)
    }

    /**
     * 曝光标记
     */
    private fun exposureMark() {
        getMarkMap()?.let {
            AppMarKEventUtil.initialize().showInfo(it)
        }
    }

    /**
     * 点击标记
     */
    private fun clickMark() {
        getMarkMap()?.let {
            AppMarKEventUtil.initialize().clickInfo(it)
        }
    }

    /**
     * 设置内容
     * @param content CharSequence?
     */
    fun setContent(content: CharSequence?) {
        mViewBinding.tvDefaultContent.text = content
    }

    //设置跳转内容
    fun setGoContent(content: String) {
        mViewBinding.tvDefaultGo.text = content
        // An empty string hides the go label, leaving only the content text.
        mViewBinding.tvDefaultGo.visibility = if (content.isNotEmpty()) View.VISIBLE else View.GONE
    }

    fun setOnClickGoListener(onClickGoListener: (() -> Unit)?) {
        this.onClickGoListener = onClickGoListener
    }

    fun setOnClickCloseListener(onClickCloseListener: (() -> Unit)?) {
        this.onClickCloseListener = onClickCloseListener
    }

}
