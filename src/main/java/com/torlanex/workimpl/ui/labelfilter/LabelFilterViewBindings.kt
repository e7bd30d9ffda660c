package com.torlanex.workimpl.ui.labelfilter

import android.app.Activity
import androidx.viewbinding.ViewBinding
import com.jz.scaffold.extension.viewBindings as extensionViewBindings

/** The page's view binding, inflated on first read (the scaffold's, as the label filter page calls it). */
inline fun <reified T : ViewBinding> Activity.viewBindings(): Lazy<T> = extensionViewBindings<T>()
