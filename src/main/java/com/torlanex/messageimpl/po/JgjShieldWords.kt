package com.torlanex.messageimpl.po

import com.google.gson.annotations.SerializedName

/** The backend's risk word list. */
class JgjShieldWords {
    @SerializedName("shield_words")
    var shieldWords: List<JgjShieldWordsPo>? = null
}
