package com.torlanex.workimpl.widget.topmenu

import android.view.View

/** A new user's top-menu entry stands out: it shows in its selected state (its background's). */
class NewUserViewHelper {
    fun changeView(view: View?, type: Int) {
        view?.isSelected = true
    }
}
