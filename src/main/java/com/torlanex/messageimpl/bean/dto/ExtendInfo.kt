package com.torlanex.messageimpl.bean.dto

import com.google.gson.annotations.SerializedName

/**
 * A conversation's extension: the job (pid) it was started about, the scene that started it
 * ("jobs", "apply", "autoApply", "autoInvite" …), whether it was paid for (1) and whether a message
 * from the other side came in since the list was last looked at (1).
 */
data class ExtendInfo(
    @SerializedName("pid") var pid: Long? = null,
    @SerializedName("scene") var scene: String? = null,
    @get:JvmName("getIsPay") @SerializedName("is_pay") var isPay: Int? = null,
    @SerializedName("is_has_new_message") var isHasNewMessage: Int? = null,
) : java.io.Serializable {
    /** 1 when the other side answered the user's mass message (群发) in this conversation. */
    @SerializedName("bomb_reply") var bombReply: Int? = null

    /** The payment mark, as the callers that read it as a call take it. */
    fun isPay(): Int? = isPay
}
