package com.jz.scaffold.refresh.layout

import android.content.Context
import android.util.AttributeSet

/** The refresh layout under the library name the pages' layouts give it: the app's [JgjRefreshLayout]. */
open class SmartRefreshLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : JgjRefreshLayout(context, attrs)
