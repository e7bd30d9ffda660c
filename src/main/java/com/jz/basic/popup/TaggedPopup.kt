package com.jz.basic.popup

/**
 * A popup (dialog, bottom sheet, popup window) of the app, as listeners see it: whatever kind it
 * is, it can be closed with [dismissPopup].
 */
interface TaggedPopup {
    fun dismissPopup()
}
