package com.torlanex.workimpl.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * A collapsing toolbar that tells its listener when its scrims come and go (the header collapsed
 * past the scrim trigger, or opened again), so the page can switch its status bar and back arrow.
 */
class JgjCollapsingToolbarLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    interface OnScrimsListener {
        fun onScrimsStateChange(layout: JgjCollapsingToolbarLayout, shown: Boolean)
    }

    private var onScrimsListener: OnScrimsListener? = null
    private var scrimsShown = false

    fun setOnScrimsListener(listener: OnScrimsListener?) {
        onScrimsListener = listener
    }

    override fun setScrimsShown(shown: Boolean, animate: Boolean) {
        super.setScrimsShown(shown, animate)
        if (scrimsShown != shown) {
            scrimsShown = shown
            onScrimsListener?.onScrimsStateChange(this, shown)
        }
    }
}
