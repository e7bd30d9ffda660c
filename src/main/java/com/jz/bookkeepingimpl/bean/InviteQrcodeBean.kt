package com.jz.bookkeepingimpl.bean

/** The link of a project's invitation (its QR code on the page). */
class InviteQrcodeBean {
    var url: String? = null
}
