package com.torlanex.workimpl.ui.popup

import android.view.View
import android.widget.TextView

/** Shows [text] in the view, which stays out of the dialog while it has nothing to show. */
fun TextView.setTextToView(text: CharSequence?) {
    this.text = text
    visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
}
