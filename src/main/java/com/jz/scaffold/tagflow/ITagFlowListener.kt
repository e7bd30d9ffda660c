package com.jz.scaffold.tagflow

/** Told when a TagFlowLayout's tags come or go. */
interface ITagFlowListener {
    /** The layout now has tags (true) or none (false). */
    fun onViewVisible(isVisible: Boolean)

    fun onChildViewCountChange(childCount: Int)
}
