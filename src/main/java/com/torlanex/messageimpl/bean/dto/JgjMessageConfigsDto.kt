package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/** The chat configuration (service/chat/configs): common phrases, per-message-type rules, business settings. */
class JgjMessageConfigsDto {
    @SerializedName("common_word")
    var commonWord: List<CommonWord>? = null

    @SerializedName("msg_types")
    var msgTypes: List<MsgType>? = null

    @SerializedName("system_configs")
    var systemConfigs: List<SystemConfig>? = null

    class CommonWord {
        @SerializedName("common_phrase_id") var commonPhraseId: Long? = null
        @SerializedName("word") var word: String? = null
        /** The tag the input bar groups the phrase under. */
        @SerializedName("tag_text") var tagText: String? = null
    }

    /** How a message type behaves: shown as a conversation's last message (1), may be recalled (1). */
    class MsgType {
        @SerializedName("msg_type") var msgType: String? = null
        @SerializedName("list_show") var listShow: Int? = null
        @SerializedName("recall") var recall: Int? = null
    }

    class SystemConfig {
        @SerializedName("key") var key: String? = null
        @SerializedName("value") var value: Int? = null
    }
}
