/*
 * Full-screen guide overlay that attaches itself to the host Activity's window decor view and
 * places a dot indicator level with a target view. show() positions the dot, detaches the overlay
 * from any earlier parent, sizes it to the screen minus the navigation bar, adds it to the decor
 * view, records through WorkListRepository that the tip was shown, and sets isShow. Tapping the
 * root container calls dismiss(), which removes the overlay from its parent. It needs an Activity
 * context, because show() returns early when none was captured.
 */
package com.torlanex.workimpl.ui.findwork.view

import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.RelativeLayout

import androidx.constraintlayout.widget.ConstraintLayout

import com.bytedance.applog.tracker.Tracker
import com.torlanex.workimpl.repo.WorkListRepository
import com.jz.basic.tools.DisplayUtils
import com.jz.workimpl.databinding.WorkUserGuideViewFindWorkBinding

/**
 * desc: 找工作页 用户引导（蒙层）
 */
@Deprecated("665需求：去掉该蒙层")
class FindWorkUserGuideView : RelativeLayout {
    private var mViewBinding: WorkUserGuideViewFindWorkBinding? = null
    /**
     * Set only when the view is built with an Activity context; show() depends on it for the
     * window.
     */
    private var mActivity: Activity? = null
    /**
     * Guards dismiss() so that removing the overlay happens only after a show().
     */
    private var isShow = false

    constructor(context: Context?) : super(context) {
        initView()
    }

    constructor(context: Context?, attrs: AttributeSet?) : super(context, attrs) {
        initView()
    }

    private fun initView() {
        if (context is Activity) {
            mActivity = context as Activity
        }
        mViewBinding = WorkUserGuideViewFindWorkBinding.inflate(
            LayoutInflater.from(
                context
            ), this, true
        )
        mViewBinding?.clParent?.setOnClickListener(OnClickListener {
            Tracker.onClick(it)
            dismiss()
        })
    }

    /**
     * The rect uses window coordinates plus measured size, so location (0, 300) and a 100x40 view
     * give Rect(0, 300, 100, 340). It matches the decor view the overlay is added to.
     */
    private fun getAtViewRect(atView: View): Rect {
        val location = IntArray(2)
        atView.getLocationInWindow(location)
        return Rect(
            location[0], location[1], location[0] + atView.measuredWidth,
            location[1] + atView.measuredHeight
        )
    }

    private fun setDotView(atView: View) {
        val atViewRect = getAtViewRect(atView)
        // With flDot 60 px tall and a 40 px target, the offset is (60 - 40) / 2 = 10, so topMargin
        // becomes atViewRect.top + 10.
        val visibleHeight =
            (mViewBinding!!.flDot.height - atView.measuredHeight) / 2
        // The dot is moved only when its parent is a ConstraintLayout; for other layout params the
        // margin is left as it is.
        if (mViewBinding!!.flDot.layoutParams is ConstraintLayout.LayoutParams) {
            val layoutParams = mViewBinding!!.flDot.layoutParams as ConstraintLayout.LayoutParams?
            if (null != layoutParams) {
                layoutParams.topMargin = atViewRect.top + visibleHeight
                mViewBinding!!.flDot.layoutParams = layoutParams
            }
        }
    }

    /**
     * Recomputed on every read: width is the screen width, and height is the full screen including
     * the status and navigation bars, minus the nav bar height.
     */
    private val guideViewLayoutParams: ViewGroup.LayoutParams
        private get() {
            val screenWidth = DisplayUtils.getScreenWidth(context)
            val screenHeight = DisplayUtils.getScreenHeightContainStatusBarAndNavBar(context)
            val navBarHeight = DisplayUtils.getNavBarHeight(mActivity?.window)
            return ViewGroup.LayoutParams(screenWidth, screenHeight - navBarHeight)
        }

    fun show(atView: View) {
        if (null == mActivity) return
        setDotView(atView)
        val window: Window? = mActivity?.window
        var decorView: ViewGroup? = null
        if (null != window?.decorView && window.decorView is ViewGroup) {
            decorView = window.decorView as ViewGroup
        }
        // addView throws if the view already has a parent, so removing it first lets show() be
        // called again.
        if (parent is ViewGroup) (parent as ViewGroup).removeView(this)

        layoutParams = guideViewLayoutParams
        decorView?.addView(this, layoutParams)

        // The saved status is written on every show(), and no result or error handler is attached.
        WorkListRepository.saveSelectWorkTypeDimTipsStatus()
            .subscribe()

        isShow = true
    }

    fun dismiss() {
        if (!isShow) return
        // isShow is cleared only when a parent exists to remove the view from.
        if (parent is ViewGroup) {
            (parent as ViewGroup).removeView(this)

            isShow = false
        }
    }
}
