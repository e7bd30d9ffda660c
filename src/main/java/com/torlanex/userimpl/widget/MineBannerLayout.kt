/*
 * Wraps a MineBannerView that fills the frame. The banner is created with the layout and added in
 * init, so it exists before any adapter is set.
 */
package com.torlanex.userimpl.widget

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** The frame of one mine-page banner: holds its carousel, [bannerView]. */
class MineBannerLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    val bannerView: MineBannerView = MineBannerView(context)

    init {
        addView(bannerView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Passes the adapter to bannerView, which shows page 0 at once.
     */
    fun setBannerAdapter(adapter: MineBannerView.Adapter) {
        bannerView.setAdapter(adapter)
    }
}
