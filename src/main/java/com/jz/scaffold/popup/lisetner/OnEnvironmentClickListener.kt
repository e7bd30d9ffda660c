package com.jz.scaffold.popup.lisetner

import android.view.View

/** A click on [view] inside [source] (the popup or view the listener was given to). */
fun interface OnEnvironmentClickListener<S> {
    fun onSourceViewClick(source: S, view: View)
}
