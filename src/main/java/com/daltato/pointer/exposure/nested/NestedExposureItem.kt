package com.daltato.pointer.exposure.nested

import androidx.recyclerview.widget.RecyclerView

/** A child of the nested list with its bounds in the outer list's coordinates and whether it shows. */
class NestedExposureItem(
    val holder: RecyclerView.ViewHolder,
    var top: Int,
    var bottom: Int,
) {
    var isShow: Boolean = false
}
