package com.daltato.pointer.exposure.nested

import android.view.View

/** A list nested in an outer list's item, told where the outer list shows and how it scrolls. */
interface INestedExposure {
    fun onGroupScroll(dy: Int)

    fun onGroupScrollFinish()

    fun updateGroupShowRange(start: Int, end: Int, offset: Int)

    fun updateGroupOffset(v: View, top: Int, bottom: Int)
}
