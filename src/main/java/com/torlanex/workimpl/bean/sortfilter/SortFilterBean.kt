package com.torlanex.workimpl.bean.sortfilter

import java.io.Serializable

/** One sort option of a list page (name shown, whether it is picked, its code in SortFilterRepo). */
class SortFilterBean(
    var name: String,
    selected: Boolean,
    var code: Int,
) : Serializable {
    var isSelected: Boolean = selected
}
