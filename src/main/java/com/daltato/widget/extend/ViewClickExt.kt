package com.daltato.widget.extend

import android.view.View

/**
 * Runs [action] on each click of this view.
 */
fun View.onClick(action: (View) -> Unit) {
    setOnClickListener { action(it) }
}

/**
 * Sets one click action on several views; null views are skipped.
 */
fun onClick(vararg views: View?, action: (View) -> Unit) {
    views.forEach { it?.onClick(action) }
}
