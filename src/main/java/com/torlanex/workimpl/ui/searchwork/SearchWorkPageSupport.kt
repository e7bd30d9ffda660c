package com.torlanex.workimpl.ui.searchwork

import android.app.Activity
import androidx.core.content.ContextCompat
import androidx.viewbinding.ViewBinding
import com.jz.scaffold.extension.viewBindings as extensionViewBindings

/** The page's view binding, inflated on first read (the scaffold's, as the search page calls it). */
inline fun <reified T : ViewBinding> Activity.viewBindings(): Lazy<T> = extensionViewBindings<T>()

/** The page's status bar, coloured as the search page asks. */
internal class PageStatusBar(private val activity: Activity) {
    fun setStatusBarColor(colorRes: Int) {
        activity.window?.statusBarColor = ContextCompat.getColor(activity, colorRes)
    }
}

internal val Activity.MIStatusBar: PageStatusBar get() = PageStatusBar(this)
