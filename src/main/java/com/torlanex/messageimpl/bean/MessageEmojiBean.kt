package com.torlanex.messageimpl.bean

/** One key of the emoji board: an emoji (its text or picture) or, with id -1, the delete key. */
class MessageEmojiBean(
    var id: Long = 0L,
    var text: String? = null,
    var imgUrl: String = "",
)
