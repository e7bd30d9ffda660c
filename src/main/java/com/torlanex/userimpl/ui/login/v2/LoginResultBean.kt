package com.torlanex.userimpl.ui.login.v2

import com.google.gson.annotations.SerializedName

/**
 * The backend's answer to a login (service/auth/login). [token] is the session sent back in the
 * "token" header from then on; [uid] and [role] name the user (role 1 worker, 2 foreman, 0 not
 * chosen yet). For a WeChat login that is not bound yet, [yp] and [bindWXFlag] are not 1 and only
 * [unionId] comes back.
 */
data class LoginResultBean(
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("uid")
    val uid: Int? = null,
    @SerializedName("role")
    val role: Int? = null,
    @SerializedName("telephone")
    val telephone: String? = null,
    @SerializedName("nickname")
    val nickname: String? = null,
    @SerializedName("real_name")
    val realName: String? = null,
    /** Real-name state: above 0 when verified. */
    @SerializedName("verified")
    val verified: Int? = null,
    /** 1 when this login created the account. */
    @SerializedName("new_user_flag")
    val newUserFlag: Int? = null,
    /** 1 when the account is an existing one (a WeChat login that needs no binding). */
    @SerializedName("yp")
    val yp: Int? = null,
    /** 1 when the WeChat account is bound to a phone number. */
    @SerializedName("bind_wx_flag")
    val bindWXFlag: Int? = null,
    @SerializedName("union_id")
    val unionId: String? = null,
    /** The role guide's A/B group. */
    @SerializedName("identity_ab_test")
    val identityABTest: String? = null,
    @SerializedName("register_time")
    val registerTime: Long? = null,
)
