package com.torlanex.userimpl.bean.vo

/**
 * The lines that flip through the mine page's "my work" block; a flipper of higher priority
 * replaces one of lower priority.
 */
interface MyWorkBlockFlipperVo {
    fun flipperContent(): List<CharSequence>?
    fun flipperLink(): String?
}
