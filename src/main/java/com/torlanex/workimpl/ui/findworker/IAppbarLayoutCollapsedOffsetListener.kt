package com.torlanex.workimpl.ui.findworker

/** A child page told how far the parent's app bar still is from collapsed (0: collapsed). */
interface IAppbarLayoutCollapsedOffsetListener {
    fun onCollapsedOffsetChanged(offset: Int)
}
