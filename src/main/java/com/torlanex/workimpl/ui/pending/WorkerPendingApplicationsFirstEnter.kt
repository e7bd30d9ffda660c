/*
 * Shows a tap-to-dismiss overlay until it has been tapped once. Init reads a boolean flag from
 * DataStoreProxy and sets visibility from it. A tap stores true, hides the view and recolors the
 * navigation bar. While the overlay is visible at attach time, the touch-tip image swings back and
 * forth, and detaching clears that animation.
 */
package com.torlanex.workimpl.ui.pending

import android.app.Activity
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.widget.FrameLayout
import com.gyf.immersionbar.ImmersionBar
import com.jz.basic.datastore.DataStoreProxy
import com.jz.common.R
import com.jz.workimpl.databinding.WorkLayoutPendingApplicationsFirstEnterBinding

class WorkerPendingApplicationsFirstEnter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int? = 0
) : FrameLayout(context, attrs, defStyleAttr ?: 0) {

    private val mViewBinding by lazy {
        WorkLayoutPendingApplicationsFirstEnterBinding.inflate(LayoutInflater.from(context), this, true)
    }

    init {
        var defaultValue = false
        // The flag is keyed by the simple class name, so every instance of this view shares one
        // stored flag.
        val key = javaClass.simpleName
        // In layout previews the store is not read, so the overlay stays visible.
        if (!isInEditMode) {
            defaultValue = DataStoreProxy.instance().getValue(key, false)
        }

        visibility = if (defaultValue) View.GONE else View.VISIBLE

        setOnClickListener {
            DataStoreProxy.instance().putValue(key, true)
            visibility = View.GONE
            changeBottomColor()
        }
        changeBottomColor()
        // This first touches the lazy binding, so the layout is inflated into this view during
        // init; no animation exists yet to clear.
        reset()
    }

    private fun changeBottomColor() {
        val activity = context
        if (activity is Activity) {
            // The bar is translucent black while the overlay covers the screen and white once it
            // is hidden; non-Activity contexts are left unchanged.
            ImmersionBar.with(activity)
                .navigationBarColor(
                    if (visibility == View.VISIBLE) R.color.scaffold_color_000000_alpha_60 else R.color.white
                )
                .init()
        }
    }

    //开始动画
    private fun start() {
        // Visibility is checked only at attach, so an overlay dismissed before attaching never
        // animates.
        if (visibility != VISIBLE) {
            return
        }
        // The pivot sits at half the image width and 83% of its height; a 100x120 image turns
        // about (50, 99.6) between -15 and 15 degrees.
        val rotateAnimation = RotateAnimation(
            -15.0f, 15.0f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.83f
        )
        // Each sweep lasts 500 ms and reverses endlessly, so a full back-and-forth takes 1 s until
        // clearAnimation in reset stops it.
        rotateAnimation.duration = 500L
        rotateAnimation.repeatCount = Animation.INFINITE
        rotateAnimation.repeatMode = Animation.REVERSE
        mViewBinding.ivTouchTip.startAnimation(rotateAnimation)
    }

    //重置
    private fun reset() {
        mViewBinding.ivTouchTip.clearAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        start()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        reset()
    }
}
