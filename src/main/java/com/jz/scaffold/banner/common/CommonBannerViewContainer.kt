package com.jz.scaffold.banner.common

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout

/**
 * The frame a screen's banner goes into: hidden while it holds no banner, shown once one is
 * added.
 */
class CommonBannerViewContainer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    init {
        visibility = GONE
    }

    override fun onViewAdded(child: View?) {
        super.onViewAdded(child)
        visibility = VISIBLE
    }

    override fun onViewRemoved(child: View?) {
        super.onViewRemoved(child)
        if (childCount == 0) visibility = GONE
    }

    /** Shows [banner] instead of the current one. */
    fun setBannerView(banner: View?) {
        removeAllViews()
        if (banner != null) addView(banner)
    }
}
