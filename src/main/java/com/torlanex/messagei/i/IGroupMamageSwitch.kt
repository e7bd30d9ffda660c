package com.torlanex.messagei.i

/** Hears a tap on the switch of a conversation setting's row ([id]: the row view's id). */
interface IGroupMamageSwitch {
    fun clickListener(id: Int)
}
