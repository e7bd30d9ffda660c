package com.jz.basic.popup

import android.view.View

/** A click on [view] inside [popup]; the listener decides whether the popup closes. */
fun interface OnViewClickListenerForPopup {
    fun onViewClick(popup: TaggedPopup, view: View)
}
