package com.torlanex.userimpl.ui.login

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * The login state handed to the login service once a login page succeeds (saved as JSON by
 * ILoginService.syncData): who signed in, the session token and the grayscale-test headers the
 * backend asks the app to send from then on.
 */
data class LoginStatus(
    @SerializedName("uid")
    val uid: String? = null,
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("role")
    val role: Int? = null,
    @SerializedName("telephone")
    val telephone: String? = null,
    @SerializedName("is_new")
    val isNew: Int? = null,
    @SerializedName("api_gary_kvs")
    val apiGaryKVS: List<ApiGaryKV>? = null,
) : Serializable {

    /** One header of the API grayscale test. */
    data class ApiGaryKV(
        @SerializedName("key")
        val key: String? = null,
        @SerializedName("value")
        val value: String? = null,
    ) : Serializable
}
