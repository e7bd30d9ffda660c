/*
 * Sets one activity's status bar through ImmersionBar in one of two ways. One is a solid colour,
 * with the font shade picked from the colour's brightness and the content kept below the bar. The
 * other is a transparent bar that the content draws under, with a placeholder view sized to the
 * bar's height. Both calls do nothing once the activity is destroyed.
 */
package com.jz.scaffold.keel.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import androidx.core.content.ContextCompat
import com.gyf.immersionbar.ImmersionBar

/** [IStatusBar] over ImmersionBar, for one activity. */
class ImmersionStatusBar(private val activity: Activity) : IStatusBar {

    override val immersionBar: ImmersionBar
        get() = ImmersionBar.with(activity)

    override fun setStatusBarColor(colorRes: Int) {
        if (activity.isDestroyed) return
        val bar = immersionBar
        val color = ContextCompat.getColor(activity, colorRes)
        bar.statusBarColorInt(color)
            .statusBarDarkFont(isLight(color))
            .fitsSystemWindows(true)
            .init()
    }

    override fun setGradientStatusBar(placeholder: View?, darkFont: Boolean) {
        if (activity.isDestroyed) return
        val bar = immersionBar
        bar.transparentStatusBar().statusBarDarkFont(darkFont).fitsSystemWindows(false).init()
        if (placeholder != null) {
            val height = ImmersionBar.getStatusBarHeight(activity)
            val lp = placeholder.layoutParams
            // Without layout params the placeholder keeps its height; assigning them back makes
            // the view lay out again.
            if (lp != null) {
                lp.height = height
                placeholder.layoutParams = lp
            }
        }
    }

    /**
     * Weighted brightness: pure white gives 255 > 160, so dark font, while (33,150,243) gives
     * about 125.6, so light font. A colour less than half opaque counts as light whatever its
     * shade.
     */
    private fun isLight(color: Int): Boolean {
        val luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)
        return Color.alpha(color) < 128 || luminance > 160
    }
}
