package com.torlanex.messageimpl.bean

/** One row of the message settings dialog: 1 greeting, 2 common phrases, 3 the weakened reminder switch. */
class MessageSettingBean(private val id: Int, val title: String) {
    fun getId(): Int = id
}
