package com.torlanex.messageimpl.uitls

import android.content.Context

/** The emoji board's local emojis: Unicode's emoticons block (U+1F600 to U+1F64F), as texts. */
object EmojiUtils {

    fun getLocalEmojis(context: Context): List<String?>? =
        (0x1F600..0x1F64F).map { String(Character.toChars(it)) }
}
