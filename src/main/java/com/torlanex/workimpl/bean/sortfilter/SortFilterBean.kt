package com.torlanex.workimpl.bean.sortfilter

import java.io.Serializable

/** One sort option of a list page (name shown, whether it is picked, its code in SortFilterRepo). */
data class SortFilterBean(
    var name: String,
    var isSelected: Boolean,
    var code: Int,
) : Serializable
