package com.torlanex.userimpl.bean

import com.torlanex.userimpl.bean.vo.MyWorkBlockFlipperVo

/** A flipper built on the client: [priority] 1 is the default text, 4 a promotion. */
class MyWorkBlockFlipperCompat(
    val priority: Int,
    private val content: List<CharSequence>?,
    private val link: String?,
) : MyWorkBlockFlipperVo {

    override fun flipperContent(): List<CharSequence>? = content

    override fun flipperLink(): String? = link
}
