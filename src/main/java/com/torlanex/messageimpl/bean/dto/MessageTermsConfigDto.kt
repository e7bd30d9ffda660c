package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName
import com.torlanex.messageimpl.bean.MessageGreetingCategoryBean

/** The answer of service/chat/terms: the greetings offered (on a query) and the common phrase written. */
class MessageTermsConfigDto {
    @SerializedName("greeting_config") var greetingConfig: MessageGreetingCategoryBean? = null
    @SerializedName("common_phrase_id") var commonPhraseId: Long? = null
    @SerializedName("greeting_id") var greetingId: Long? = null
}
