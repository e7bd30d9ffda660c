package com.torlanex.messageimpl.bean

import com.google.gson.annotations.SerializedName

/**
 * The data of an exchange or application card (WeChat, phone, work card, sign-up): its text, the
 * answer given to it (isAgree: 0 none yet, 1 agreed, 2 refused) and the sign-up it is about.
 */
class ExChaneWechatDataInfo(
    @SerializedName("text") var text: String? = null,
) {
    @SerializedName("is_agree")
    var isAgree: Int? = null

    @SerializedName("sign_up_id")
    var signUpId: Long? = null
}
