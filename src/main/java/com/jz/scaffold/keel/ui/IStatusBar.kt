package com.jz.scaffold.keel.ui

import android.view.View
import androidx.annotation.ColorRes
import com.gyf.immersionbar.ImmersionBar

/** The status bar of a screen, as the base activities hand it to their subclasses. */
interface IStatusBar {
    /** The screen's ImmersionBar, for settings beyond the ones below (callers chain on it). */
    val immersionBar: ImmersionBar

    /** A solid status bar of colour [colorRes]; the font turns dark on light colours. */
    fun setStatusBarColor(@ColorRes colorRes: Int)

    /**
     * Lets the screen draw under a transparent status bar: [placeholder] (a view at the top of the
     * layout) is sized to the status bar's height so the content below it stays clear.
     */
    fun setGradientStatusBar(placeholder: View?, darkFont: Boolean)
}
