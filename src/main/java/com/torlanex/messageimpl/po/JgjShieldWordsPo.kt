package com.torlanex.messageimpl.po

import com.google.gson.annotations.SerializedName

/** One risk word the chat warns about (table jgj_shield_words). */
class JgjShieldWordsPo {
    @SerializedName("text")
    var text: String? = null
}
