package com.torlanex.userimpl.bean

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The questions asked to find back an account: [token] names this set of questions (sent again to
 * refresh it or to answer it), [list] holds the choices.
 */
data class QuestionListBean(
    @SerializedName("token")
    val token: String = "",
    @SerializedName("list")
    val list: List<QuestionBean>? = null,
)

/** One choice of a find-back question: [cid] is sent as the answer, [options] is what is shown. */
data class QuestionBean(
    @SerializedName("cid")
    val cid: String = "",
    @SerializedName("options")
    val options: String = "",
) : Serializable

/**
 * The answer to a find-back check: [is_pass] tells whether the answers were right. Also posted
 * empty on the bus to close the find-back screens once the phone number was changed.
 */
data class QuestionResult(
    @SerializedName("is_pass")
    val is_pass: Boolean = false,
)
