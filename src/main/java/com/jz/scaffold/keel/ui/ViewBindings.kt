package com.jz.scaffold.keel.ui

import android.app.Activity
import androidx.viewbinding.ViewBinding
import com.jz.scaffold.extension.viewBindings as extensionViewBindings

/** The screen's view binding, inflated on first read (the same as the extension's). */
inline fun <reified T : ViewBinding> Activity.viewBindings(): Lazy<T> = extensionViewBindings<T>()
