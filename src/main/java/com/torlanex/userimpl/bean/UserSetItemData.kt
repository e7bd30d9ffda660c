package com.torlanex.userimpl.bean

/**
 * One row of a settings list: its title, the value shown on its right, whether a space (rather
 * than a line) follows it, and its [itemType], which tells the page what the row opens.
 */
class UserSetItemData @JvmOverloads constructor(
    val itemTitle: String,
    val isNeedSpace: Boolean,
    var rightTitle: String = "",
    type: Int = 0,
) {
    val itemType: Int = type
}
