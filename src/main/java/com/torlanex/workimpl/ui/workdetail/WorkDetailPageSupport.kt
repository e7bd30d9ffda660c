package com.torlanex.workimpl.ui.workdetail

import androidx.activity.result.ActivityResult
import androidx.fragment.app.Fragment
import androidx.viewbinding.ViewBinding
import com.alibaba.android.arouter.facade.Postcard
import com.jz.scaffold.extension.navigation as extensionNavigation
import com.jz.scaffold.extension.viewBindings as extensionViewBindings

/** The detail page's fragments' view binding, made on first use (the scaffold's). */
inline fun <reified T : ViewBinding> Fragment.viewBindings(): Lazy<T> = extensionViewBindings<T>()

/** Opens the route's page from [fragment] and hands its result to [callback] (the scaffold's). */
internal fun Postcard.navigation(fragment: Fragment, callback: (ActivityResult) -> Unit) = extensionNavigation(fragment, callback)
