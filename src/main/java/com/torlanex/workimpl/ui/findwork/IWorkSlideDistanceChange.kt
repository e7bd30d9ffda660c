package com.torlanex.workimpl.ui.findwork

/**
 * Implemented by the activity that hosts the work lists (the main screen): a list tells it whether
 * it has been scrolled past one screen, so the host can change its bottom tab (e.g. to "back to top").
 */
interface IWorkSlideDistanceChange {
    fun onDistanceChange(isSurpassOneScreen: Boolean)
}
