package com.daltato.pointer.exposure.nested

import android.view.View

/** Where the nested list starts inside its outer item, in px from the item's top. */
fun interface IOffsetCalculate {
    fun getOffset(itemView: View): Int
}
